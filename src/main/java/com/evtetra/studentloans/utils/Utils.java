/*
 * Static province and city tables for pickers, plus helpers that mask strings and card numbers and
 * map a bank name to an icon. The helpers are stateless instance methods, so a caller creates a
 * Utils to use them.
 */
package com.evtetra.studentloans.utils;

import com.evtetra.studentloans.R;

/**
 * 省市数据、卡号/证件号格式化、银行图标
 */
public class Utils {

	/** 省份 */
	public static String[] shengfen = { "北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "上海", "江苏",
			"浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "重庆", "四川", "贵州", "云南",
			"西藏", "陕西", "甘肃", "青海", "宁夏", "新疆" };

	/** 城市，与 shengfen 一一对应 */
	public static String[][] chengshi = {
			{ "北京" },
			{ "天津" },
			{ "石家庄", "唐山", "秦皇岛", "邯郸", "保定", "张家口" },
			{ "太原", "大同", "长治", "晋中", "运城" },
			{ "呼和浩特", "包头", "赤峰", "鄂尔多斯" },
			{ "沈阳", "大连", "鞍山", "抚顺", "锦州" },
			{ "长春", "吉林", "四平", "延边" },
			{ "哈尔滨", "齐齐哈尔", "牡丹江", "大庆", "佳木斯" },
			{ "上海" },
			{ "南京", "无锡", "徐州", "常州", "苏州", "南通", "扬州" },
			{ "杭州", "宁波", "温州", "嘉兴", "绍兴", "金华", "台州" },
			{ "合肥", "芜湖", "蚌埠", "安庆", "阜阳" },
			{ "福州", "厦门", "泉州", "漳州", "莆田" },
			{ "南昌", "九江", "赣州", "上饶", "宜春" },
			{ "济南", "青岛", "淄博", "烟台", "潍坊", "济宁", "临沂" },
			{ "郑州", "开封", "洛阳", "新乡", "南阳", "商丘" },
			{ "武汉", "黄石", "宜昌", "襄阳", "荆州" },
			{ "长沙", "株洲", "湘潭", "衡阳", "岳阳", "常德" },
			{ "广州", "深圳", "珠海", "汕头", "佛山", "东莞", "湛江" },
			{ "南宁", "柳州", "桂林", "梧州", "北海" },
			{ "海口", "三亚" },
			{ "重庆" },
			{ "成都", "绵阳", "德阳", "宜宾", "南充", "泸州" },
			{ "贵阳", "遵义", "六盘水", "安顺" },
			{ "昆明", "曲靖", "玉溪", "大理" },
			{ "拉萨", "日喀则" },
			{ "西安", "宝鸡", "咸阳", "渭南", "汉中" },
			{ "兰州", "天水", "酒泉", "张掖" },
			{ "西宁", "海东" },
			{ "银川", "石嘴山", "吴忠" },
			{ "乌鲁木齐", "克拉玛依", "喀什", "伊犁" } };

	/**
	 * 保留前 head 位和后 tail 位，中间用*代替
	 */
	public String replaceAsterisk(String str, int head, int tail) {
		// Input no longer than head + tail comes back unmasked. For example, ("13812345678", 3, 4)
		// keeps "138" and "5678" and stars the four middle characters, giving "138****5678".
		if (str.length() <= head + tail) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.substring(0, head));
		for (int i = head; i < str.length() - tail; i++) {
			sb.append('*');
		}
		return sb.append(str.substring(str.length() - tail)).toString();
	}

	/**
	 * 卡号每 size 位一组，空格分隔；首尾两组显示，中间各组用*代替
	 */
	public String bankFormat(String cardNo, int size) {
		int len = cardNo.length();
		// lastStart is where the final group begins, and that group may be partial. For example,
		// 19 digits with size 4 give (18 % 4) + 1 = 3, so lastStart is 16 and the last group has 3
		// digits.
		int lastStart = len - ((len - 1) % size + 1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			if (i > 0 && i % size == 0) {
				sb.append(' ');
			}
			// Characters from the second group up to the last group become '*'. For example,
			// "1234567890123456789" with size 4 gives "1234 **** **** **** 789".
			sb.append(i >= size && i < lastStart ? '*' : cardNo.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * 按银行名称取图标，未知银行返回 -1（与 BankCardActivity.checkBankIcon 相同的对应关系）
	 */
	public int bankIcon(String bankName) {
		// Checks run top to bottom and the first substring match wins, so a name containing two
		// keys gets the icon of whichever check comes first.
		if (bankName.contains("中国银行")) {
			return R.mipmap.chinabank;
		} else if (bankName.contains("工商")) {
			return R.mipmap.gongshangbank;
		} else if (bankName.contains("建设")) {
			return R.mipmap.jianshebink;
		} else if (bankName.contains("农业")) {
			return R.mipmap.nongyebank;
		} else if (bankName.contains("招商")) {
			return R.mipmap.zhaoshangbank;
		} else if (bankName.contains("光大")) {
			return R.mipmap.guangdabank;
		} else if (bankName.contains("广发")) {
			return R.mipmap.guangfabank;
		} else if (bankName.contains("邮政")) {
			return R.mipmap.youzhengbank;
		} else if (bankName.contains("民生")) {
			return R.mipmap.minshengbank;
		} else if (bankName.contains("平安")) {
			return R.mipmap.pinganbank;
		} else if (bankName.contains("北京")) {
			return R.mipmap.beijingbank;
		} else if (bankName.contains("交通")) {
			return R.mipmap.jiaotongbank;
		} else if (bankName.contains("中信")) {
			return R.mipmap.zhongxinbank;
		}
		return -1;
	}
}
