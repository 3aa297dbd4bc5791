/*
 * Pins, refreshes and recognises home-screen shortcuts that open an album in AlbumImageActivity. A
 * request first checks ShortcutManager's query result. It then either shows a confirmation dialog
 * or loads the album image through Glide into a ShortcutImageTarget, which calls back into
 * requestPinShortcut or updateShortcut. Each shortcut intent carries the album as JSON under
 * EXTRA_DATA. refreshShortcutsOfType decodes that with fromJson, lets syncEntity copy in the
 * current album state, and re-runs the same load in update mode.
 */
package app.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import feature.FeatureUtil;
import androidx.core.content.pm.ShortcutInfoCompat;

import app.dialogs.DialogHelper;

import com.bumptech.glide.Glide;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import app.gallery.res.StringIds;

import app.file.DrawableHelper;

import common.AppLog;
import app.util.DeviceUtil;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogBuilder;
import app.dialog.DialogManager;

import org.json.JSONObject;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;

import app.resources.ResourceIds;
import app.resources.ResourceIds3;

public abstract class ShortcutUtil {
	/**
	 * Set on every shortcut intent built here; isShortcutIntent and refreshShortcutsOfType use it
	 * to tell these shortcuts from any others.
	 */
	private static final String ACTION_SHORTCUT = "com.prisario.gallery.ACTION_SHORTCUT";
	private static final String TAG = "ShortcutUtil";
	private static final String EXTRA_DATA = "extra_data";
	/**
	 * Package-private so ShortcutImageTarget can choose between requestPinShortcut (PIN) and
	 * updateShortcut (UPDATE).
	 */
	static final int SHORTCUT_MODE_PIN = 1;
	static final int SHORTCUT_MODE_UPDATE = 2;

	public static void createShortcut(Activity activity, GroupEntity entity) {
		createShortcutOfType(activity, entity, Config.DATA_TYPE_DEFAULT);
	}

	/**
	 * The type is written into the caller's entity first, so it ends up in both the shortcut id
	 * and the JSON extra. The image is loaded unless the query status is 1, or is 2 while the
	 * stored permission flag is set. Those cases show the confirmation dialog instead and pin
	 * nothing.
	 */
	public static void createShortcutOfType(Activity activity, GroupEntity entity, int type) {
		entity.setDataType(type);
		ShortcutManager shortcutManager = ShortcutManager.getInstance();
		ShortcutQueryResult queryResult = shortcutManager.queryShortcuts(activity, 16);
		if (queryResult.getStatus() != 1 &&
				(queryResult.getStatus() != 2 || !AppSettings.getInstance().isMiuiShortcutPermission())) {
			// Icon edge is a fifth of the screen width; for example, 1080 px gives a 216 px square
			// after override and centerCrop.
			int size = DeviceUtil.getScreenWidth(activity) / 5;
			ShortcutImageTarget shortcutImageTarget = new ShortcutImageTarget(entity, SHORTCUT_MODE_PIN);
			Glide.with(activity.getApplicationContext())
					.asBitmap()
					.load(entity.getPath())
					.override(size)
					.centerCrop()
					.into(shortcutImageTarget);
		} else {
			showConfirmDialog(activity, shortcutManager, queryResult);
		}
	}

	/**
	 * A null bitmap, as sent after a failed load, is replaced with the default icon. If that also
	 * fails, or the entity is null, the failure toast is shown. A false pin result shows the same
	 * toast, while exceptions are only logged.
	 */
	public static void requestPinShortcut(Context context, GroupEntity entity, Bitmap bitmap) {
		if (bitmap == null) {
			int size = DeviceUtil.getScreenWidth(context) / 5;
			bitmap = createIconBitmap(context, ResourceIds.defaultShortcutIcon, size);
		}
		if (entity == null || bitmap == null) {
			ToastUtil.show(context, ResourceIds3.shortcutCreateFailed);
			return;
		}

		IconCompat icon = IconCompat.createWithBitmap(bitmap);
		Intent intent = new Intent(context, AlbumImageActivity.class);
		intent.putExtra("hideEnterAd", true);
		// The whole entity travels in the intent, so the shortcut can rebuild it later with
		// fromJson without the current album list.
		intent.putExtra(EXTRA_DATA, toJson(entity));
		try {
			intent.setAction(ACTION_SHORTCUT);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// This id is what lets updateShortcut later replace this same shortcut.
			ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat.Builder(context, buildShortcutId(entity))
					.setIcon(icon) // 图标
					.setShortLabel(entity.getBucketName()) // 短标题
					.setIntent(intent) // 意图
					.build();
			boolean success = FeatureUtil.pinShortcut(context, shortcutInfoCompat, null);
			if (!success) {
				ToastUtil.show(context, ResourceIds3.shortcutCreateFailed);
			}
		} catch (Exception e) {
			AppLog.e(TAG, e);
		}
	}

	/**
	 * Returns an empty string for null. If a put throws, the object built up to that point is
	 * still returned. Each key must match the one read in fromJson, including the snake_case keys.
	 */
	private static String toJson(GroupEntity entity) {
		if (entity != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", entity.getId());
				jsonObject.put("bucketId", entity.getBucketId());
				jsonObject.put("bucketName", entity.getBucketName());
				jsonObject.put("count", entity.getCount());
				jsonObject.put("imageCount", entity.getImageCount());
				jsonObject.put("videoCount", entity.getVideoCount());
				jsonObject.put("path", entity.getPath());
				jsonObject.put("coverPath", entity.getCoverPath());
				jsonObject.put("orientation", entity.getOrientation());
				jsonObject.put("dateTaken", entity.getDateTaken());
				jsonObject.put("lastModify", entity.getLastModify());
				jsonObject.put("isSelected", entity.isSelected());
				jsonObject.put("size", entity.getSize());
				jsonObject.put("albumPath", entity.getAlbumPath());
				jsonObject.put("endTime", entity.getEndTime());
				jsonObject.put("startTime", entity.getStartTime());
				jsonObject.put("sort", entity.getSort());
				jsonObject.put("defaultSort", entity.getDefaultSort());
				jsonObject.put("albumType", entity.getAlbumType());
				jsonObject.put("dataType", entity.getDataType());
				jsonObject.put("isHide", entity.isHide());
				jsonObject.put("pin_time", entity.getPinTime());
				jsonObject.put("image_sort_type", entity.getImageSortType());
				jsonObject.put("image_sort_desc", entity.isImageSortDesc());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		}
		return "";
	}

	/**
	 * Draws the drawable scaled to a size-by-size square over a fixed opaque background. RGB_565
	 * has no alpha, so transparent parts of the icon show that background. Returns null only when
	 * allocation fails; a later failure returns the bitmap as drawn so far.
	 */
	private static Bitmap createIconBitmap(Context context, int iconId, int size) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			Drawable drawable = DrawableHelper.getDrawable(context, iconId);
			drawable.setBounds(0, 0, size, size);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(0xff252525);
			drawable.draw(canvas);
		} catch (Exception | OutOfMemoryError e) {
			AppLog.e(TAG, e);
		}
		return bitmap;
	}

	/**
	 * An intent relaunched from recent-tasks history keeps the shortcut action, but the flag check
	 * rejects it, so it is not handled as a fresh shortcut launch.
	 */
	public static boolean isShortcutIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return false;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			return false;
		}
		return ACTION_SHORTCUT.equals(intent.getAction());
	}

	/**
	 * Removes the shortcut described by the query result and clears the stored flag. After that, a
	 * later status-2 query goes on to load and pin instead of showing this dialog. This method
	 * pins nothing itself.
	 */
	private static void onDialogConfirm(ShortcutManager shortcutManager, Activity activity, ShortcutQueryResult queryResult, DialogInterface dialog, int which) {
		shortcutManager.removeShortcut(activity, queryResult);
		AppSettings.getInstance().setMiuiShortcutPermission(false);
		DialogManager.dismissAll();
	}

	// Copies the current album state into the shortcut's entity; returns true when the shortcut needs updating.
	private static boolean syncEntity(List<GroupEntity> list, GroupEntity shortcutEntity, int type) {
		// A shortcut without an album path or a name is never refreshed.
		if (TextUtils.isEmpty(shortcutEntity.getAlbumPath()) || TextUtils.isEmpty(shortcutEntity.getBucketName())) {
			return false;
		}
		// An album matches on album path plus id. On a match, a different data type returns false.
		// With the same type, any change in name, path, sort type, sort direction or pin time
		// copies those five fields and returns true; for example, a renamed album gets its new
		// label.
		for (GroupEntity entity : list) {
			if (shortcutEntity.getAlbumPath().equals(entity.getAlbumPath())
					&& shortcutEntity.getId() == entity.getId()) {
				if (shortcutEntity.getDataType() == type) {
					if (!shortcutEntity.getBucketName().equals(entity.getBucketName()) ||
							TextUtils.isEmpty(shortcutEntity.getPath()) ||
							!shortcutEntity.getPath().equals(entity.getPath()) ||
							shortcutEntity.getImageSortType() != entity.getImageSortType() ||
							shortcutEntity.isImageSortDesc() != entity.isImageSortDesc() ||
							shortcutEntity.getPinTime() != entity.getPinTime()) {
						shortcutEntity.setBucketName(entity.getBucketName());
						shortcutEntity.setPath(entity.getPath());
						shortcutEntity.setPinTime(entity.getPinTime());
						shortcutEntity.setImageSortType(entity.getImageSortType());
						shortcutEntity.setImageSortDesc(entity.isImageSortDesc());
						return true;
					}
					return false;
				}
				return false;
			}
		}
		// No album matched. For the default type the path is blanked, so the update loads from an
		// empty path, and if that load fails ShortcutImageTarget falls back to the default icon.
		if (type == Config.DATA_TYPE_DEFAULT) {
			shortcutEntity.setPath("");
			return true;
		}
		return false;
	}

	/**
	 * Empty input, or JSON that fails to parse, yields a fresh GroupEntity. Missing keys read as
	 * 0, false or an empty string through the opt getters.
	 */
	public static GroupEntity fromJson(String json) {
		GroupEntity entity = new GroupEntity();
		if (TextUtils.isEmpty(json)) {
			return entity;
		}
		try {
			JSONObject jSONObject = new JSONObject(json);
			entity.setId(jSONObject.optInt("id"));
			entity.setBucketId(jSONObject.optInt("bucketId"));
			entity.setBucketName(jSONObject.optString("bucketName"));
			entity.setCount(jSONObject.optInt("count"));
			entity.setImageCount(jSONObject.optInt("imageCount"));
			entity.setVideoCount(jSONObject.optInt("videoCount"));
			entity.setPath(jSONObject.optString("path"));
			entity.setCoverPath(jSONObject.optString("coverPath"));
			entity.setOrientation(jSONObject.optInt("orientation"));
			entity.setDateTaken(jSONObject.optInt("dateTaken"));
			entity.setLastModify(jSONObject.optInt("lastModify"));
			entity.setSelected(jSONObject.optBoolean("isSelected"));
			entity.setSize(jSONObject.optInt("size"));
			entity.setAlbumPath(jSONObject.optString("albumPath"));
			entity.setEndTime(jSONObject.optLong("endTime"));
			entity.setStartTime(jSONObject.optLong("startTime"));
			entity.setSort(jSONObject.optInt("sort"));
			entity.setDefaultSort(jSONObject.optInt("defaultSort"));
			entity.setAlbumType(jSONObject.optInt("albumType"));
			entity.setDataType(jSONObject.optInt("dataType"));
			entity.setHide(jSONObject.optBoolean("isHide"));
			entity.setPinTime(jSONObject.optLong("pin_time"));
			entity.setImageSortType(jSONObject.optInt("image_sort_type"));
			entity.setImageSortDesc(jSONObject.optBoolean("image_sort_desc"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * The id is the entity id followed by the album path, plus the data type when it is not the
	 * default. For example, id 7 and path /DCIM give "7/DCIM" or, for type 3, "7/DCIM3".
	 * syncEntity changes none of these fields, so refreshed shortcuts keep their id.
	 */
	private static String buildShortcutId(GroupEntity entity) {
		if (entity.getDataType() == Config.DATA_TYPE_DEFAULT) {
			return "" + entity.getId() + entity.getAlbumPath();
		}
		return "" + entity.getId() + entity.getAlbumPath() + entity.getDataType();
	}

	private static void showConfirmDialog(Activity activity, ShortcutManager shortcutManager, ShortcutQueryResult queryResult) {
		DialogBuilder.Params params = DialogHelper.createParams(activity);
		params.positiveText = activity.getString(StringIds.okString);
		params.message = activity.getString(ResourceIds3.shortcutCountMessage, queryResult.getCount());
		params.negativeText = activity.getString(StringIds.cancelString);
		params.title = activity.getString(ResourceIds3.shortcutDialogTitle);
		// Only the positive button gets a listener, which runs onDialogConfirm.
		params.positiveListener = (dialog, which) -> onDialogConfirm(shortcutManager, activity, queryResult, dialog, which);
		DialogBuilder.show(activity, params);
	}

	/**
	 * Same icon, id and intent as requestPinShortcut, but it updates an existing shortcut and
	 * fails quietly: null input returns with no toast, and a false result is only logged.
	 */
	public static void updateShortcut(Context context, GroupEntity entity, Bitmap bitmap) {
		if (bitmap == null) {
			int size = DeviceUtil.getScreenWidth(context) / 5;
			bitmap = createIconBitmap(context, ResourceIds.defaultShortcutIcon, size);
		}
		if (entity == null || bitmap == null) {
			return;
		}

		IconCompat icon = IconCompat.createWithBitmap(bitmap);
		Intent intent = new Intent(context, AlbumImageActivity.class);
		intent.putExtra("hideEnterAd", true);
		intent.putExtra(EXTRA_DATA, toJson(entity));
		try {
			intent.setAction(ACTION_SHORTCUT);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat.Builder(context, buildShortcutId(entity))
					.setIcon(icon) // 图标
					.setShortLabel(entity.getBucketName()) // 短标题
					.setIntent(intent) // 意图
					.build();
			List<ShortcutInfoCompat> shortcuts = new ArrayList<>();
			shortcuts.add(shortcutInfoCompat);
			boolean success = FeatureUtil.updateShortcuts(context, shortcuts);
			if (!success) {
				AppLog.info(TAG, "updateShortcuts：" + success);
			}
		} catch (Exception e) {
			AppLog.e(TAG, e);
		}
	}

	public static void refreshShortcuts(BaseActivity activity, List<GroupEntity> albumEntities) {
		refreshShortcutsOfType(activity, albumEntities, Config.DATA_TYPE_DEFAULT);
	}

	public static void refreshShortcutsOfType(BaseActivity activity, List<GroupEntity> list, int type) {
		// Listing shortcuts needs API 25 (N_MR1) or later; older versions refresh nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			List<ShortcutInfoCompat> all = FeatureUtil.getShortcuts(activity, 4);
			for (ShortcutInfoCompat shortcutInfo : all) {
				Intent intent = shortcutInfo.getIntent();
				if (ACTION_SHORTCUT.equals(intent.getAction())) {
					GroupEntity shortcutEntity = fromJson(intent.getStringExtra(EXTRA_DATA));
					if (syncEntity(list, shortcutEntity, type)) {
						int size = DeviceUtil.getScreenWidth(activity) / 5;
						// A new target per shortcut, because each target acts at most once.
						ShortcutImageTarget shortcutImageTarget = new ShortcutImageTarget(shortcutEntity, SHORTCUT_MODE_UPDATE);
						Glide.with(activity.getApplicationContext())
								.asBitmap()
								.load(shortcutEntity.getPath())
								.override(size)
								.centerCrop()
								.into(shortcutImageTarget);
					}
				}
			}
		}
	}
}
