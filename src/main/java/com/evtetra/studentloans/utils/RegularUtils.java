/*
 * Static format checks on user input using String.matches, which requires the whole string to fit
 * the pattern, plus a checksum test for 18-character ID numbers.
 */
package com.evtetra.studentloans.utils;

/**
 * 正则校验
 */
public class RegularUtils {

	/** 身份证前17位的加权因子 */
	private static final int[] ID_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 校验码（加权和 mod 11 对应的值） */
	private static final String ID_CHECK = "10X98765432";

	public RegularUtils() {
	}

	/**
	 * 手机号：1开头，第二位3-9，共11位
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 登录密码：6-16位字母或数字
	 */
	public static boolean isPassword(String password) {
		return password.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * 交易密码：6位数字
	 */
	public static boolean isTradersPw(String password) {
		return password.matches("\\d{6}");
	}

	/**
	 * 邮箱
	 */
	public static boolean jugeEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 纯数字
	 */
	public static boolean isNumber(String str) {
		return str.matches("\\d+");
	}

	/**
	 * 身份证号：15位数字，或18位（17位数字+校验码，校验码按 ISO 7064 MOD 11-2）
	 */
	public static boolean isIdCard(String idCard) {
		// A 15-digit number is accepted on format alone, with no checksum.
		if (idCard.matches("\\d{15}")) {
			return true;
		}
		if (!idCard.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Weighted sum of the first 17 digits; subtracting '0' from each char gives its digit
			// value.
			sum += (idCard.charAt(i) - '0') * ID_WEIGHT[i];
		}
		// The remainder indexes ID_CHECK, and upper-casing lets a lowercase x pass. For example, a
		// remainder of 2 picks 'X'.
		return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK.charAt(sum % 11);
	}
}
