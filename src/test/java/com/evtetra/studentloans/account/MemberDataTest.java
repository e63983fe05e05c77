package com.evtetra.studentloans.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.myaccount.MemberStructure;
import com.soundcloud.android.crop.CropImageActivity;

/** Member data: the fields, the four photos (camera or picker → crop → upload), saving and reopening. */
public class MemberDataTest extends AccountTestBase {

	/**
	 * The system's media provider, as far as a camera intent needs it: for an app targeting below R, Android turns
	 * the file:// EXTRA_OUTPUT into a media address with MediaStore.scanFile; here the file keeps its file:// address.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle(); // MediaStore.scanFile: arg is the path; answered by its file:// address
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		/**
		 * Returning true marks the provider as created. The query, type, insert, delete and update
		 * calls give back null or 0, so only call answers with anything.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void deviceWithStorageAndMedia() {
		// Each test starts with storage reported mounted and this provider set under
		// MediaStore.AUTHORITY, so the app's media-store calls reach MediaProvider.call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** A small real JPEG, as a camera or the gallery would leave it. */
	private static void writePhoto(File file) throws Exception {
		file.getParentFile().mkdirs();
		// ImageIO.write returns false when it has no writer for the format, so the assertion
		// catches a photo that was never written. The image is 64 by 48, all black.
		assertTrue(ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file));
	}

	private static Uri output(Intent intent) {
		// Null when the intent has no EXTRA_OUTPUT, and the callers' getPath() would then throw.
		return (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/** Takes the photo of this button's slot, answering each screen the app starts as the system would. */
	private void photo(MemberStructure member, int button, boolean camera) throws Exception {
		member.findViewById(button).performClick();
		assertTrue(tap(content(ShadowDialog.getLatestDialog()), camera ? "拍照" : "打开相册"));
		IntentForResult asked = shadowOf(member).getNextStartedActivityForResult();
		Intent answer = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			// For the camera, the app chooses the file through EXTRA_OUTPUT, and the result
			// carries no data (answer stays null).
			writePhoto(new File(output(asked.intent).getPath()));
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
			// For the gallery, the picked file sits in the cache directory and comes back as the
			// result's data Uri.
			File picked = new File(member.getCacheDir(), "picked.jpg");
			writePhoto(picked);
			answer = new Intent().setData(Uri.fromFile(picked));
		}
		shadowOf(member).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		IntentForResult crop = shadowOf(member).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		File cropped = new File(output(crop.intent).getPath());
		cropped.getParentFile().mkdirs();
		// The crop's source is its data Uri and its destination is EXTRA_OUTPUT; copying one onto
		// the other stands for the crop. Files.copy with no options throws if the destination
		// already exists.
		Files.copy(new File(crop.intent.getData().getPath()).toPath(), cropped.toPath());
		shadowOf(member).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output(crop.intent)));
		// The button leaves the hierarchy only after the upload is answered and handled, so this
		// wait covers the network round trip.
		waitFor(() -> member.findViewById(button) == null); // the uploaded photo shows in its button's place
	}

	private static void fillFields(MemberStructure member) {
		type(member, R.id.card_name, "张三");
		type(member, R.id.card_id, "11010519491231002X");
		type(member, R.id.school_name, "北京大学");
		type(member, R.id.class_info, "计算机系一班");
		member.findViewById(R.id.contact_relation).performClick();
		// The relation comes from a dialog, not a typed field.
		tap(content(ShadowDialog.getLatestDialog()), "母亲");
		type(member, R.id.name, "李梅");
		type(member, R.id.phone_num, "13912345678");
	}

	private MemberStructure open() throws Exception {
		MemberStructure member = Robolectric.setupActivity(MemberStructure.class);
		// Every opening asks /app/ifUploadAuditdata first; the reopening in the save test also
		// waits for /app/getAuditdataInfo, the answer the fields are filled from.
		awaitAnswer("/app/ifUploadAuditdata");
		return member;
	}

	/** As My Account opens it; saved, then reopened filled in from the server. */
	@Test
	public void memberDataIsSavedAndComesBackFilledIn() throws Exception {
		signUp(newMobile(), "abc123");
		MemberStructure member = open();
		fillFields(member);
		photo(member, R.id.card_id_front_btn, true);
		photo(member, R.id.card_id_behind_btn, false);
		photo(member, R.id.student_front_btn, false);
		photo(member, R.id.student_behind_btn, true);
		member.findViewById(R.id.confirm_apply).performClick();
		awaitAnswer("/app/saveUploadData");
		assertEquals("资料上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("11010519491231002X", new User(member).getCredentialNum());

		MemberStructure again = open();
		awaitAnswer("/app/getAuditdataInfo");
		assertEquals("张三", text(again, R.id.card_name));
		// Once saved, the name and ID number can no longer be edited.
		assertFalse(again.findViewById(R.id.card_name).isEnabled() || again.findViewById(R.id.card_id).isEnabled());
		assertEquals("北京大学 计算机系一班 母亲 李梅 13912345678", text(again, R.id.school_name) + " " + text(again, R.id.class_info)
				+ " " + text(again, R.id.contact_relation) + " " + text(again, R.id.name) + " " + text(again, R.id.phone_num));
		for (int button : new int[] {R.id.card_id_front_btn, R.id.card_id_behind_btn, R.id.student_front_btn, R.id.student_behind_btn}) {
			assertNull(again.findViewById(button)); // each slot shows the server's photo
		}
	}

	/** Fields are checked in order before sending; every photo is required; a cancelled camera gets its toast. */
	@Test
	public void fieldsAndPhotosAreCheckedBeforeSending() throws Exception {
		signUp(newMobile(), "abc123");
		MemberStructure member = open();
		member.findViewById(R.id.confirm_apply).performClick();
		assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
		fillFields(member);
		type(member, R.id.card_id, "110105194912310021");
		member.findViewById(R.id.confirm_apply).performClick();
		assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(member, R.id.card_id, "11010519491231002X");
		member.findViewById(R.id.confirm_apply).performClick();
		assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());

		member.findViewById(R.id.card_id_front_btn).performClick();
		tap(content(ShadowDialog.getLatestDialog()), "拍照");
		shadowOf(member).receiveResult(shadowOf(member).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("获取图片失败,请重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(member).getNextStartedActivityForResult());
	}
}
