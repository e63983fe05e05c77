/*
 * Tests NoMemberChannel, the loan form that needs no login, opened from HomeActivity or built
 * alone. form() waits for the offered product to arrive, and fill() enters a complete form through
 * its pickers and fields. The tests then empty or spoil one field at a time and expect that
 * field's toast. A second application from the same mobile is refused by the server, and the form
 * stays open.
 */
package com.evtetra.studentloans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.homepage.NoMemberChannel;
import com.evtetra.studentloans.ui.homepage.NoMemberSubmitSuccessActivity;

/** The non-member loan form (no login), its field checks and the server's refusal of a repeat. */
public class NoMemberLoanTest extends AppTestBase {

	/** The form, once the product the server offers (/queryIsBorrow) has arrived. */
	private static NoMemberChannel form(Intent intent) throws Exception {
		NoMemberChannel form = Robolectric.buildActivity(NoMemberChannel.class, intent).setup().get();
		// The private product_Id field is set once the server's product answer arrives, and the
		// form is not used before then.
		waitFor(() -> ReflectionHelpers.getField(form, "product_Id") != null);
		return form;
	}

	private static void fill(NoMemberChannel form, String mobile) {
		click(form, R.id.tv_cities);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 河北
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 唐山
		type(form, R.id.et_truename, "李四");
		type(form, R.id.et_chengwei, "先生");
		type(form, R.id.et_phone, mobile);
		click(form, R.id.tv_date);
		DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May.
		birth.updateDate(2000, 4, 20);
		birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper delivers the date the positive button set.
		shadowOf(Looper.getMainLooper()).idle();
		click(form, R.id.tv_jiemoney);
		// The amount is picked from the dialog's list and not typed.
		dialogText("300").performClick();
		type(form, R.id.et_monthmoney, "3000");
	}

	@Test
	public void filledFormIsSubmittedOnceAndARepeatIsRefused() throws Exception {
		String mobile = newMobile();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.woyaolicai);
		NoMemberChannel form = form(started(home, NoMemberChannel.class));
		fill(form, mobile);
		assertEquals("唐山", text(form, R.id.tv_cities));
		assertEquals("300", text(form, R.id.tv_jiemoney));
		click(form, R.id.bt_confirm);
		waitFor(form::isFinishing);
		started(form, NoMemberSubmitSuccessActivity.class);

		// Built alone with a null intent and filled with the same mobile, so the server refuses
		// the repeat.
		NoMemberChannel again = form(null);
		fill(again, mobile);
		click(again, R.id.bt_confirm);
		waitFor(() -> "您已有非会员申请记录，无法再次申请！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void anEmptyOrWrongFieldShowsItsToast() throws Exception {
		NoMemberChannel form = form(null);
		// On an empty form the city is the first field checked.
		click(form, R.id.bt_confirm);
		assertEquals("请选择所在城市", ShadowToast.getTextOfLatestToast());
		fill(form, newMobile());
		type(form, R.id.et_truename, "");
		click(form, R.id.bt_confirm);
		assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_truename, "李四");
		// A seven-digit number is refused as a mobile number.
		type(form, R.id.et_phone, "2391234");
		click(form, R.id.bt_confirm);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_phone, newMobile());
		type(form, R.id.et_monthmoney, "");
		click(form, R.id.bt_confirm);
		assertEquals("请输入月收入", ShadowToast.getTextOfLatestToast());
		// None of the refusals finishes the form.
		assertFalse(form.isFinishing());
	}

	@Test
	public void productFieldOpensTheProductPicker() throws Exception {
		NoMemberChannel form = form(null);
		click(form, R.id.sp_chanpin);
		dialogText("请选择您的借款产品");
		dialogText("零用贷（助学版）").performClick();
		assertEquals("零用贷（助学版）", text(form, R.id.sp_chanpin));
	}
}
