package com.talrator.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrator.common.Settings;

import java.io.File;

/**
 * Province look-up and sharing helpers.
 */
public class utils {

	/**
	 * Index 0 is the fallback entry; the provinces take indexes 1 to 31.
	 */
	private static final String[] PROVINCES = { "不详", "北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林",
			"黑龙江", "上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西",
			"海南", "重庆", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆" };

	/**
	 * Starts the province look-up and returns the province index known so far.
	 */
	public static int getChinaProvinceID(Context context) {
		// Returns at once without waiting for the task, so the value may predate this look-up.
		new SimProvinceDetectTask().execute();
		return Settings.mProvinceIdx;
	}

	/**
	 * @return the province name for the index 1 to 31, else 不详
	 */
	public static String getProvinceNameByIdx(int idx) {
		// Zero, negative and too-large indexes all give entry 0.
		return idx > 0 && idx < PROVINCES.length ? PROVINCES[idx] : PROVINCES[0];
	}

	/**
	 * Opens a share chooser holding the text and the image file.
	 */
	public static void SharePictureAndText(Context ctx, String text, String imagePath) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_TEXT, text);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		Intent chooser = Intent.createChooser(share, text);
		// Needed when ctx is not an Activity, such as an application context.
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(chooser);
	}
}
