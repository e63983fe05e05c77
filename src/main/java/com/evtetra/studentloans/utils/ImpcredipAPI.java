/*
 * Collects string constants for the credit backend. They fall into three kinds: parameter names
 * paired with their credential values, complete http URLs, and paths that start with "/" and carry
 * no scheme or host. The complete URLs are the credit server base, the WeChat login entry, the
 * avatar upload folder and the update download page. Most paths sit under "/app/", while a few,
 * such as the university, city, borrow and Yeepay entries, sit at the root. The class has no
 * methods, so nothing here joins a base and a path.
 */
package com.evtetra.studentloans.utils;

/**
 * 获取信贷接口
 */
public class ImpcredipAPI {

    /**
     * This is the request parameter name, and INTERFACEPASS_VALUES holds the value sent with it.
     */
    public static final String INTERFACEPASS = "interfacePass";
    /**
     * This value is paired with the INTERFACEPASS parameter name.
     */
    public static final String INTERFACEPASS_VALUES = "YOUR_INTERFACE_PASS";

    /**
     * This is the request parameter name, and INTERFACEUSER_VALUES holds the value sent with it.
     */
    public static final String INTERFACEUSER = "interfaceUser";
    /**
     * This value is paired with the INTERFACEUSER parameter name.
     */
    public static final String INTERFACEUSER_VALUES = "YOUR_INTERFACE_USER";
    /**
     * 信贷域名
     */
    public static final String IMPCREDIT_URL ="http://203.0.113.10:80";


    /**安琪支付接入*/
    public static final String AYYPAY_WEICHAT_CONNECT = "http://www.lender.example/webwechat/common/appLogin";

    /**头像url*/
    public static final String HEADICO_IMAGE_URL = "http://www.lender.example/upload/";
    /**
     * 下载图片
     */
    public static final String DOWNLOAD_IMAGE_URL = "/queryAppImg";
    /**
     * 上传图片url
     */
    public static final String UPLOAD_IMAGE_URL ="/app/uploadImage";
    /**
     * 升级url
     */
    public static final String VSRSION_URL = "/app/getVersion";

    /**
     * 地址更新
     */
    public static final String UPDATE_ADDRESS = "http://openbox.mobilem.360.cn/index/d/sid/3146843";
    /**还款记录*/
    public static final String APPLICATION_RECORD = "/app/getRepaymentrecords";
    /**登陆*/
    public static final String LOGIN = "/app/toLogin";
    /**忘记密码*/
    public static final String FORGET_PASSWORD_URL = "/app/appForgetPass";
    /**修改密码*/
    public static final String MODIFY_PASSWORD_URL = "/app/appChangePass";
    /**修改交易密码*/
    public static final String MODIFY_PWD = "/app/savePasswordByMobile";
    /**注册用户*/
    public static final String REGISTER_URL = "/app/toRegister";

    /**查询所有大学*/
    public static final String UNIVERSITY_Info = "/universityInfo";
    /**查询所有城市*/
    public static final String CITY_Info = "/cityInfo";
    /**查询默认大学*/
    public static final String DEFAULT_UNIVERSITY_Info = "/queryPersonSchool";
    /**短信获取验证码*/
    public static final String SMS_CODE_URL = "/app/sendSMS";
    /**获取appkey*/
    public static final String GET_KEY = "/app/getAppKey";
    /**查询实时借款数据*/
    public static final String GET_LOAN_DATA = "/app/getLoanData";
    /**账户交易信息*/
    public static final String GET_ACCOUNT_INFO = "/app/getAccountInfo";
    /**获取活动产品*/
    public static final String HOME_URL = "/app/getHomepicture";
    /**根据省获取市*/
    public static final String GET_CITY= "/app/queryCityCode2NameByProvinceCode";
    /**绑定银行卡*/
    public static final String ADD_BANK= "/app/addBank";
    /**查询银行卡信息*/
    public static final String GET_BANK_INFO= "/app/getBankInfo";
    /**保存个人信息*/
    public static final String SAVE_PAERSONAL= "/app/savePersonal";
    /**保存安全问题*/
    public static final String SAVE_SAFE_QUES= "/app/saveSafeQuestion";
    /**保存交易密码*/
    public static final String SAVE_PAY_PW = "/app/savePayPassword";
    /**获取用户安全问题*/
    public static final String GET_SAFE_QUES = "/app/getUserSafeQuestion";
    /**获取安全问题信息*/
    public static final String GET_QUES_INFO = "/app/getSafeQuestionInfo";
    /**获取个人信息*/
    public static final String ACCOUNT_INFO = "/app/getAccountInformation";
    /**查询借款详情*/
    public static final String GET_LOAN_RECORD = "/app/getLoanrecord";
    /**保存修改借款*/
    public static final String SAVE_UPDATA_LOAN = "/app/saveOrUpdataLoanApplication";
    /**保存上传学校及教育*/
    public static final String SAVE_UP_LOADDATA = "/app/saveUploadData";

    /**
     * Like the other "/app/" entries, this is only a path and needs a host in front of it before a
     * request can be made.
     */
    public static final String IS_NOTIFY_OK = "/app/isNotifyOk";  //发送标识到服务器

    /**能否上传照片*/
    public static final String IF_UPLOAD_AUDITDATA = "/app/ifUploadAuditdata";

    /**获取审核资料信息*/
    public static final String GET_AUDITDATA_INFO = "/app/getAuditdataInfo";


    /**新用户借款申请(旧的)*/
    public static final String APP_NO_MEMBER = "/appNoMember";
    /**新用户借款申请(新的)*/
    public static final String APP_NEW_MEMBER = "/appNewApplyLoan";
    /**查询是否可继续借款*/
    public static final String QUERY_BORROW_URL = "/queryBorrowById";
    /**查询是否有还款申请*/
    public static final String QUERY_REFUND_URL = "/queryBorrowListById";
    /**查询账户信息*/
    public static final String QUERY_USERINFO_URL = "/queryAppInformation";
    /**查询借款成功是否回调*/
    public static final String QUERY_IS_BORROW = "/queryIsBorrow";
    /**充值接口*/
    public static final String SUBMIT_RECHARGE = "/app/submitRecharge";
    /**提现接口*/
    public static final String SUBMIT_WITHDRAWAL = "/app/submitWithdrawal";
    /**还款接口*/
    public static final String SUBMIT_REPAY = "/app/submitRepayment";
    /**反馈意见**/
    public static final String SAVE_FEEDBACK = "/app/saveFeedback";
    /*保存icon到服务器*/
    public static final String USER_UPLOAD_PHOTO= "/app/userUploadPhoto";

    /**
     * Unlike most paths here, this one has no "/app" prefix, so it resolves at the server root.
     */
    public static final String YEEPAY_TO_REGISTER_URL = "/yeepayToRegister";


}
