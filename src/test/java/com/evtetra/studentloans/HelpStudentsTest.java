/*
 * Drives the help-students application through Robolectric activities against the backend that the
 * tests share. The application covers choosing a school in ChooseSchoolActivity, uploading ID-card
 * and student-card photos through the gallery-then-crop flow that photo() plays out, and
 * submitting. Each child screen is built with its own controller, and its result is handed back to
 * the parent by hand with receiveResult. The last test checks that each confirm or save with
 * missing data only shows its toast, finishes no screen and leaves the stored User photo fields
 * empty.
 */
package com.evtetra.studentloans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.homepage.ChooseSchoolActivity;
import com.evtetra.studentloans.ui.homepage.HelpStudentsActivity;
import com.evtetra.studentloans.ui.homepage.IdInformationActivity;
import com.evtetra.studentloans.ui.homepage.MemberSubmitSuccessActivity;
import com.evtetra.studentloans.ui.homepage.StudentIdInformationActivity;

/** The help-students application: school, ID-card and student-card photos, submit; and its checks. */
public class HelpStudentsTest extends AppTestBase {

	/**
	 * Gives the tapped photo control a picture as the system would: the gallery answers a picture, then the
	 * crop writes a real small image where the screen asked for it (EXTRA_OUTPUT) and answers OK.
	 */
	private static void photo(Activity screen, int id) throws Exception {
		// The tap opens a chooser dialog, and the gallery entry is found there by its label and
		// tapped.
		click(screen, id);
		dialogText("打开相册").performClick();
		// getNextStartedActivity removes the intent it returns, so the next call below sees the
		// crop request and not this pick again.
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The screen answers the gallery result by starting a crop of the picked picture, which is
		// checked by its action string.
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request carries, as EXTRA_OUTPUT, the file URI where the screen expects the
		// cropped picture, so the test writes a real image there.
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The folder of that output path may not exist yet, and Files.copy fails without it.
		out.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/backend/img/news1.png"), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The answer carries no data, so whatever the screen uploads has to come from the file
		// written above.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	private static void waitForToast(String text) throws Exception {
		// Only the latest toast is compared, so the wait succeeds only while the expected text is
		// the most recent one shown.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void helpStudentsApplicationWithSchoolAndPhotosIsSubmitted() throws Exception {
		// A fresh mobile keeps this sign-up from colliding with accounts made by other tests.
		signUp(newMobile(), "abc123");
		// Product extras as the screen is normally started with them; the referee is passed as an
		// empty string.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), HelpStudentsActivity.class)
				.putExtra("product_id", "1").putExtra("product_name", "零用贷（助学版）").putExtra("product_money", "2000")
				.putExtra("product_time", "3").putExtra("repaymentmethod", "等额本息").putExtra("referee", "");
		ActivityController<HelpStudentsActivity> controller = Robolectric.buildActivity(HelpStudentsActivity.class, start).setup();
		HelpStudentsActivity help = controller.get();
		// Taken right after setup, so this is the loading dialog shown while the province and
		// school lists are fetched.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing()); // the provinces and schools have arrived

		click(help, R.id.schools);
		Intent toSchools = started(help, ChooseSchoolActivity.class);
		ChooseSchoolActivity choose = Robolectric.buildActivity(ChooseSchoolActivity.class, toSchools).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.school_list);
		// The chooser first lists provinces; picking position 1 refills the same list with that
		// province's schools, from which position 0 is picked.
		assertEquals("上海", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		assertEquals("复旦大学", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// Picking a school sets a result and finishes the chooser.
		assertTrue(choose.isFinishing());
		// The chooser's result code and intent are delivered to the parent as the system would
		// deliver them.
		shadowOf(help).receiveResult(toSchools, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("复旦大学", text(help, R.id.schools));

		// The front and back photos are each confirmed by their own toast before the next step, so
		// a later photo never races an earlier upload.
		click(help, R.id.ll_id);
		IdInformationActivity id = Robolectric.buildActivity(IdInformationActivity.class, started(help, IdInformationActivity.class)).setup().get();
		photo(id, R.id.iv_id_zhengmian);
		waitForToast("身份证正面上传成功");
		photo(id, R.id.iv_id_fanmian);
		waitForToast("身份证反面上传成功");
		// Confirm finishes the ID screen here because both photos are in; the last test shows it
		// stays open when they are not.
		click(id, R.id.bt_confirm);
		assertTrue(id.isFinishing());

		click(help, R.id.ll_student_id);
		StudentIdInformationActivity student = Robolectric
				.buildActivity(StudentIdInformationActivity.class, started(help, StudentIdInformationActivity.class)).setup().get();
		photo(student, R.id.iv_id_hand);
		waitForToast("学生证图片上传成功！！");
		ImageView card = (ImageView) student.findViewById(R.id.iv_id_hand);
		waitFor(() -> card.getDrawable() != null); // the uploaded picture, served back
		click(student, R.id.bt_confirm);
		assertTrue(student.isFinishing());

		// Cycling through pause and resume gives the parent screen its onResume, after which the
		// two upload labels are read.
		controller.pause().resume();
		assertEquals("已上传", text(help, R.id.tv_upidsucceed));
		assertEquals("已上传", text(help, R.id.tv_student_id));
		click(help, R.id.bt_save);
		// Saving answers asynchronously, so the test waits for the screen to finish before
		// checking the success screen and toast.
		waitFor(help::isFinishing);
		started(help, MemberSubmitSuccessActivity.class);
		assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void handHeldIdPhotoIsUploadedAsType14() throws Exception {
		// The registration id is kept to query the backend directly for this user's images.
		String regId = signUp(newMobile(), "abc123");
		IdInformationActivity id = Robolectric.buildActivity(IdInformationActivity.class).setup().get();
		photo(id, R.id.iv_id_hand);
		waitForToast("手持身份证上传成功");
		// The answer's message field is itself a JSON string, so it is parsed a second time to
		// reach listMap.
		String message = new JSONObject(post("/queryAppImg", "reg_id", regId)).getString("message");
		JSONArray images = new JSONObject(message).getJSONArray("listMap");
		// A fresh user has exactly one image on the backend, the hand-held photo, and its
		// datum_type must be 14.
		assertEquals(1, images.length());
		assertEquals("14", images.getJSONObject(0).getString("datum_type"));
	}

	@Test
	public void missingSchoolOrPhotosAreToldOfAndNothingIsMarkedUploaded() throws Exception {
		signUp(newMobile(), "abc123");
		// Built without product extras, since only the missing-school check is reached.
		HelpStudentsActivity help = Robolectric.buildActivity(HelpStudentsActivity.class).setup().get();
		click(help, R.id.bt_save);
		assertEquals("请选择所在学校", ShadowToast.getTextOfLatestToast());
		IdInformationActivity id = Robolectric.buildActivity(IdInformationActivity.class).setup().get();
		click(id, R.id.bt_confirm);
		assertEquals("您的身份证照片不完善", ShadowToast.getTextOfLatestToast());
		StudentIdInformationActivity student = Robolectric.buildActivity(StudentIdInformationActivity.class).setup().get();
		click(student, R.id.bt_confirm);
		assertEquals("您的学生证照片不完善", ShadowToast.getTextOfLatestToast());
		// Every refusal above only shows a toast and leaves its screen open.
		assertFalse(id.isFinishing() || student.isFinishing() || help.isFinishing());
		User user = new User(RuntimeEnvironment.getApplication());
		// The concatenation equals "" only when both values are empty strings, so neither photo
		// field was marked as uploaded.
		assertEquals("", user.getIdInfor() + user.getStudentId());
	}
}
