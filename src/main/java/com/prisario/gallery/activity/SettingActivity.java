/*
 * Builds the settings screen: each row or switch sends its click to the single onClick handler,
 * which either opens a choice dialog, starts another screen, or flips a switch and writes the new
 * value into the shared Config fields, the AppSettings, ConfigManager or UpdateController stores,
 * and sometimes an EventBus event. Dialog choices come back through small callbacks that only
 * refresh the row's text. initView finds the views, then calls initListeners and loadSettings, in
 * that order, because both need the view fields already assigned. loadSettings also records the
 * starting values of three switches, and onDestroy compares them with Config to post change events
 * once, when the screen closes. A new trash delay starts the Runnable run on TaskExecutor, which
 * ends in a delete on the UI thread.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.privacy.PrivacyPolicyActivity;

import java.util.List;

import app.base.BaseDialog;
import app.gallery.album2.MediaDataManager;
import app.gallery.thread.TaskExecutor;
import data.DataSource;
import dialog.ColumnCountDialog;
import app.dialogs.ConfirmDialog;
import dialog.LanguageDialog;
import dialog.LockDelayDialog;
import dialog.SortFieldDialog;
import dialog.SortOrderDialog;
import app.dialogs.ThemeDialog;
import app.dialogs.TimeIntervalDialog;
import app.dialogs.OverlayChoiceDialog;
import event.DataChangeEvent;
import event.EventBus;
import event.ImageDataEvent;
import event.PrivacyTabChangeEvent;
import event.SDLogoChangeEvent;
import event.SortTypeChangeEvent;
import feedback.FeedbackManager;
import imageset.ImageSetManager;
import permission.PermissionUtil;
import app.player.ConfigManager;
import policy.PrivacyPolicyConfig;
import app.file.FilterFactory;
import app.file.SettingsPrefs;
import app.resources.LayoutRes;
import resources.MenuRes;
import app.resources.ResourceIds2;
import app.resources.StringRes;
import skin.GalleryTheme;
import skin.ThemeStrings;
import slide.SlideController;
import common.FileUtils;
import systembar.ThemeApplier;
import theme.Theme;
import theme.ThemeManager;
import app.update.UpdateCheckResult;
import app.update.UpdateController;
import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import app.gallery.util.SizeFormatter;
import app.gallery.util.ViewUtils;
import widget.WidgetUpdater;

/**
 * Registered as the click listener for every row and switch, as the task given to TaskExecutor
 * after the trash delay changes, and as a FeedbackManager listener that keeps the unread badge
 * current.
 */
public class SettingActivity extends BaseGalleryActivity implements View.OnClickListener, Runnable, DataSource.DataListener {
   private ScrollView scrollView;
   private LinearLayout columnLayout;
   private LinearLayout secondColumnLayout;
   private LinearLayout scanLayout;
   private ImageView showHiddenSwitch;
   private ImageView privacyTabSwitch;
   private ImageView sdLogoSwitch;
   private ImageView continuePlaySwitch;
   private ImageView autoRotateSwitch;
   private ImageView overlaySwitch;
   private ImageView intervalSwitch;
   private ImageView manageStorageSwitch;
   private ImageView otherFilesSwitch;
   private ImageView secondColumnSwitch;
   private ImageView widgetSwitch;
   private ImageView autoUpdateSwitch;
   private ImageView updateBadge;
   private ImageView groupSwitch;
   private ImageView folderFirstSwitch;
   private TextView themeText;
   private TextView languageText;
   private TextView deleteDelayText;
   private TextView overlayText;
   private TextView intervalText;
   private TextView sortFieldText;
   private TextView sortOrderText;
   private TextView columnText;
   private TextView secondColumnText;
   private TextView feedbackCount;
   /**
    * Starting values of the hidden-files, privacy-tab and SD-logo settings, taken in loadSettings;
    * onDestroy posts an event only for the ones that differ from Config on exit.
    */
   private boolean oldShowHidden;
   private boolean oldShowPrivacyTab;
   private boolean oldShowSdLogo;
   /**
    * Set once the all-files-access request (code 2001) returns, whatever its result, so that
    * onDestroy posts a sort-type change event.
    */
   private boolean permissionChanged;

   /**
    * Runs from onResume and after the 2001 request returns, so the rows match the current access
    * state after the system settings screen closes. On API 30 or higher without all-files access
    * only the manage-storage row shows; otherwise that row is hidden and the other-files and
    * trash-delay rows show.
    */
   private void updatePermissionViews() {
      if (Build.VERSION.SDK_INT >= 30 && !PermissionUtil.hasAllFilesAccess()) {
         this.findViewById(ResourceIds2.manage_storage_layout).setVisibility(View.VISIBLE);
         this.findViewById(ResourceIds2.other_files_layout).setVisibility(View.GONE);
         this.findViewById(ResourceIds2.delete_delay_layout).setVisibility(View.GONE);
         this.findViewById(ResourceIds2.other_files_divider).setVisibility(View.GONE);
      } else {
         this.findViewById(ResourceIds2.manage_storage_layout).setVisibility(View.GONE);
         this.findViewById(ResourceIds2.other_files_layout).setVisibility(View.VISIBLE);
         this.findViewById(ResourceIds2.delete_delay_layout).setVisibility(View.VISIBLE);
         this.otherFilesSwitch.setSelected(Config.includeOtherFiles);
      }

      // The theme, overlay, interval and language labels are read again from their stores on each
      // call; each stored value is used as an index into a table of string resources.
      this.themeText.setText(this.getString(ThemeStrings.NAMES[AppSettings.getInstance().getThemeMode()]));
      this.overlayText.setText(this.getString(VideoOverlayView.MODE_NAMES[ConfigManager.getInstance().getOverlayMode()]));
      this.intervalText.setText(String.format(this.getString(StringRes.number_format), new Object[]{ConfigManager.getInstance().getPlayInterval()}));
      this.languageText.setText(this.getString(FilterFactory.NAMES[SettingsPrefs.getInstance().getLanguage()]));
   }

   /**
    * 0 and 8 are View.VISIBLE and View.GONE; the row and its divider always get the same
    * visibility.
    */
   private void setIntervalVisible(boolean visible) {
      byte visibility;
      View view;
      if(visible) {
         visibility = 0;
         view = this.findViewById(ResourceIds2.interval_layout);
      } else {
         visibility = 8;
         view = this.findViewById(ResourceIds2.interval_layout);
      }

      view.setVisibility(visibility);
      this.findViewById(ResourceIds2.interval_divider).setVisibility(visibility);
   }

   /**
    * Builds the label for the trash-delay row from the delay value given.
    */
   private String getDeleteDelayText(int delay) {
      String text;
      // -1 and 0 are special values. Any other value is formatted as a day count, where the
      // singular or plural string is chosen by comparing Config.trashDays with 2.
      if(delay == -1) {
         text = this.getString(StringRes.delay_forever);
      } else if(delay == 0) {
         text = this.getString(StringRes.delay_off);
      } else if(Config.trashDays < 2) {
         text = this.getString(StringRes.delay_day, new Object[]{String.valueOf(delay)});
      } else {
         text = this.getString(StringRes.delay_days, new Object[]{String.valueOf(delay)});
      }

      return text;
   }

   /**
    * Copies every stored setting into its view; the view fields must already be assigned, so
    * initView calls this last.
    */
   private void loadSettings() {
      this.oldShowHidden = Config.showHidden;
      this.oldShowPrivacyTab = Config.showPrivacyTab;
      this.oldShowSdLogo = Config.showSdLogo;
      this.deleteDelayText.setText(this.getDeleteDelayText(Config.trashDays));
      this.overlayText.setText(this.getString(VideoOverlayView.MODE_NAMES[ConfigManager.getInstance().getOverlayMode()]));
      this.sortFieldText.setText(this.getString(SlideController.SORT_FIELD_NAMES[AppSettings.getInstance().getSortField()]));
      this.sortOrderText.setText(this.getString(SlideController.SORT_ORDER_NAMES[AppSettings.getInstance().getSortOrder()]));
      this.columnText.setText(String.format(this.getString(StringRes.number_format), new Object[]{Config.imageColumns}));
      this.secondColumnText.setText(String.format(this.getString(StringRes.number_format), new Object[]{Config.secondColumnCount}));
      this.showHiddenSwitch.setSelected(Config.showHidden);
      this.privacyTabSwitch.setSelected(Config.showPrivacyTab);
      this.otherFilesSwitch.setSelected(Config.includeOtherFiles);
      this.sdLogoSwitch.setSelected(Config.showSdLogo);
      this.continuePlaySwitch.setSelected(ConfigManager.getInstance().isContinuePlay());
      this.overlaySwitch.setSelected(ConfigManager.getInstance().isOverlayEnabled());
      // The interval row is shown only while its switch is on, so the switch state and the row
      // visibility come from the same value here and in onClick.
      boolean intervalEnabled = ConfigManager.getInstance().isIntervalEnabled();
      this.intervalSwitch.setSelected(intervalEnabled);
      this.setIntervalVisible(intervalEnabled);
      this.autoRotateSwitch.setSelected(AppSettings.getInstance().isAutoRotate());
      this.groupSwitch.setSelected(AppSettings.getInstance().isGroupEnabled());
      this.folderFirstSwitch.setSelected(AppSettings.getInstance().isFolderFirst());
      this.secondColumnSwitch.setSelected(AppSettings.getInstance().isSecondColumnEnabled());
      this.widgetSwitch.setSelected(AppSettings.getInstance().isWidgetEnabled());
      // The switch shows reminders as on, while the stored flag records that they are hidden, so
      // the value is inverted both here and in onClick.
      this.autoUpdateSwitch.setSelected(!UpdateController.getInstance().isUpdateReminderHidden());
      this.updateFeedbackCount();
      // The result arrives through a callback and only shows or hides the update badge in
      // onUpdateInfo.
      UpdateController.getInstance().checkUpdateForSettings(this, (appUpdateInfo) -> {
         SettingActivity.this.onUpdateInfo(appUpdateInfo);
      });
   }

   /**
    * Every listed view uses this activity as its click listener, so onClick tells them apart only
    * by view id.
    */
   private void initListeners() {
      this.findViewById(ResourceIds2.theme_layout).setOnClickListener(this);
      this.findViewById(ResourceIds2.scan_storage_layout).setOnClickListener(this);
      this.findViewById(ResourceIds2.sort_order_layout).setOnClickListener(this);
      this.findViewById(ResourceIds2.delete_delay_layout).setOnClickListener(this);
      this.findViewById(ResourceIds2.overlay_layout).setOnClickListener(this);
      this.findViewById(ResourceIds2.interval_layout).setOnClickListener(this);
      this.findViewById(ResourceIds2.sort_field_layout).setOnClickListener(this);
      this.findViewById(ResourceIds2.language_layout).setOnClickListener(this);
      this.scanLayout.setOnClickListener(this);
      this.columnLayout.setOnClickListener(this);
      this.secondColumnLayout.setOnClickListener(this);
      this.showHiddenSwitch.setOnClickListener(this);
      this.privacyTabSwitch.setOnClickListener(this);
      this.sdLogoSwitch.setOnClickListener(this);
      this.continuePlaySwitch.setOnClickListener(this);
      this.overlaySwitch.setOnClickListener(this);
      this.autoRotateSwitch.setOnClickListener(this);
      this.intervalSwitch.setOnClickListener(this);
      this.manageStorageSwitch.setOnClickListener(this);
      this.otherFilesSwitch.setOnClickListener(this);
      this.secondColumnSwitch.setOnClickListener(this);
      this.groupSwitch.setOnClickListener(this);
      this.folderFirstSwitch.setOnClickListener(this);
      this.widgetSwitch.setOnClickListener(this);
      this.autoUpdateSwitch.setOnClickListener(this);
      this.findViewById(ResourceIds2.check_update_layout).setOnClickListener(this);
      this.findViewById(ResourceIds2.feedback_layout).setOnClickListener(this);
      this.findViewById(ResourceIds2.privacy_policy_layout).setOnClickListener(this);
      // Registers this activity as a listener, so onDataChanged refreshes the feedback badge.
      FeedbackManager.getInstance().addListener(this);
   }

   // True when running as an Android app on ChromeOS (ARC).
   public static boolean isArcDevice(Context context) {
      // A null context gives false and skips the package-manager lookup.
      boolean isArc = false;
      if (context != null) {
         isArc = context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
      }
      return isArc;
   }

   /**
    * Reverses the fraction saved in onSaveInstanceState: with content height 2800, view height 800
    * and fraction 0.5, it scrolls to 2800 × 0.5 − 800 = 600. Being a fraction, the position still
    * roughly holds when the content height changes.
    */
   private void scrollToPercent(float percent) {
      int viewHeight = this.scrollView.getHeight();
      int contentHeight = this.scrollView.getChildAt(0).getHeight();
      this.scrollView.scrollTo(0, (int)((float)contentHeight * percent - (float)viewHeight));
   }

   /**
    * The badge is VISIBLE (0) only when info.isEnabled() is true, and GONE (8) otherwise.
    */
   private void onUpdateInfo(UpdateCheckResult info) {
      boolean hasNewVersion = info.isEnabled();
      ImageView badge = this.updateBadge;
      int visibility = 8;

      if (hasNewVersion) {
         visibility = 0;
      }

      badge.setVisibility(visibility);
   }

   /**
    * The view passed in by the confirm dialog is not used; confirming just applies the delay.
    */
   private void onDeleteDelayConfirmed(int delay, View view) {
      this.setDeleteDelay(delay);
   }

   /**
    * Choosing 0 while ImageSetManager still holds images first asks for confirmation, since
    * setDeleteDelay leads to those images being deleted. Any other value, or an empty or null
    * list, is applied at once.
    */
   private void onDeleteDelaySelected(int delay) {
      List images = ImageSetManager.getInstance().getImages();
      if (delay == 0 && images != null && !images.isEmpty()) {
         ConfirmDialog dialog = new ConfirmDialog(this, this.getString(StringRes.delete_confirm_title), this.getString(StringRes.delete_confirm_message),
                 v -> {
                    SettingActivity.this.onDeleteDelayConfirmed(delay, v);
                 }
         );
         dialog.show();
      } else {
         this.setDeleteDelay(delay);
      }

   }

   /**
    * The dialog callbacks below only update the row text; the dialogs are handed this activity and
    * the callback.
    */
   private void onThemeSelected(String text) {
      this.themeText.setText(text);
   }

   private void onOverlaySelected(String text) {
      this.overlayText.setText(text);
   }

   private void onIntervalSelected(int interval) {
      this.intervalText.setText(this.getString(StringRes.number_format, new Object[]{interval}));
   }

   private void onSortFieldSelected(String text) {
      this.sortFieldText.setText(text);
   }

   private void onSortOrderSelected(String text) {
      this.sortOrderText.setText(text);
   }

   /**
    * Runs on the UI thread, posted from run, with the list read on the executor thread.
    */
   private void onImagesLoaded(List images) {
      this.deleteImages(images);
   }

   private void onLanguageSelected(String text) {
      this.languageText.setText(text);
   }

   /**
    * A count of 0 gives "0", which starts with "0", so the label stays as it was. A count such as
    * 4 is formatted with number_format. Both branches format the same way and differ only in which
    * TextView they update.
    */
   private void onColumnCountSelected(boolean second, int count) {
      String text = String.valueOf(count);
      if (!TextUtils.isEmpty(text) && !text.startsWith("0")) {
         TextView target;
         if (second) {
            target = this.secondColumnText;
            Object[] args = new Object[]{count};
            text = String.format(this.getString(StringRes.number_format), args);
         } else {
            target = this.columnText;
            Object[] args = new Object[]{count};
            text = String.format(this.getString(StringRes.number_format), args);
         }

         target.setText(text);
      }
   }

   /**
    * Hands the list to ImageActions.delete with this activity and a null third argument.
    */
   private void deleteImages(List images) {
      ImageActions.delete(this, images, null);
   }

   /**
    * Starts this screen from any Context.
    */
   public static void start(Context context) {
      context.startActivity(new Intent(context, SettingActivity.class));
   }

   /**
    * Writes the delay to the shared Config field and to AppSettings, then updates the label from
    * the value passed in.
    */
   private void setDeleteDelay(int delay) {
      Config.trashDays = delay;
      AppSettings.getInstance().setTrashTime(delay);
      this.deleteDelayText.setText(this.getDeleteDelayText(delay));
      // Queues this activity's run, which reads the image list off the UI thread and then deletes
      // it on the UI thread.
      TaskExecutor.getInstance().execute(this);
   }

   /**
    * Does nothing until initView has assigned feedbackCount. With zero unread the badge is GONE
    * (8); otherwise it is VISIBLE (0) and shows the count.
    */
   private void updateFeedbackCount() {
      if (this.feedbackCount != null) {
         int count = FeedbackManager.getInstance().getUnreadCount();
         this.feedbackCount.setVisibility(count == 0 ? 8 : 0);
         this.feedbackCount.setText(String.valueOf(count));
      }
   }

   /**
    * Reached from onClick, or from onActivityResult once all-files access has been granted.
    */
   private void showLanguageDialog() {
      new LanguageDialog(this, value -> {
         SettingActivity.this.onLanguageSelected(value);
      }).show();
   }

   /**
    * The second flag tells the dialog and the callback which column setting is being edited.
    */
   private void showColumnDialog(boolean second) {
      new ColumnCountDialog(this, second, num -> {
         SettingActivity.this.onColumnCountSelected(second, num);
      }).show();
   }

   /**
    * Calls the base theme first, then applies the background, bar, toolbar and text colours. The
    * cast requires the theme passed in to be a GalleryTheme.
    */
   @Override
   public void applyTheme(Theme theme) {
      super.applyTheme(theme);
      GalleryTheme galleryTheme = (GalleryTheme)theme;
      ThemeApplier.getInstance().setBackground(ViewUtils.getBackgroundDrawable(this)).setStatusBarColor(galleryTheme.getStatusColor()).setToolbarColor(galleryTheme.getToolbarColor()).setNavBarColor(galleryTheme.getNavColor()).setTextColor(galleryTheme.getTextColor());
   }

   @Override
   protected int getLayoutId() {
      return LayoutRes.SETTING;
   }

   /**
    * Field assignment must finish before initListeners and loadSettings run, since both use these
    * fields.
    */
   @Override
   protected void initView(View view, Bundle savedInstanceState) {
      super.initView(view, savedInstanceState);
      this.toolbar.setTitle(this.getString(StringRes.settings));
      this.scrollView = (ScrollView)this.findViewById(ResourceIds2.scroll_view);
      // On ChromeOS the vertical scroll bar is turned off.
      if (isArcDevice(this)) {
         this.scrollView.setVerticalScrollBarEnabled(false);
      }

      this.scanLayout = (LinearLayout)this.findViewById(ResourceIds2.scan_layout);
      this.columnLayout = (LinearLayout)this.findViewById(ResourceIds2.column_layout);
      this.secondColumnLayout = (LinearLayout)this.findViewById(ResourceIds2.second_column_layout);
      this.showHiddenSwitch = (ImageView)this.findViewById(ResourceIds2.show_hidden_switch);
      this.privacyTabSwitch = (ImageView)this.findViewById(ResourceIds2.privacy_tab_switch);
      this.sdLogoSwitch = (ImageView)this.findViewById(ResourceIds2.sd_logo_switch);
      // The SD-logo row and its divider are hidden when fewer than two storages are found, or on
      // ChromeOS.
      if (FileUtils.getStorages(this).size() < 2 || isArcDevice(this)) {
         this.findViewById(ResourceIds2.sd_logo_layout).setVisibility(8);
         this.findViewById(ResourceIds2.sd_logo_divider).setVisibility(8);
      }

      this.continuePlaySwitch = (ImageView)this.findViewById(ResourceIds2.continue_play_switch);
      this.overlaySwitch = (ImageView)this.findViewById(ResourceIds2.overlay_switch);
      this.intervalSwitch = (ImageView)this.findViewById(ResourceIds2.interval_switch);
      this.autoRotateSwitch = (ImageView)this.findViewById(ResourceIds2.auto_rotate_switch);
      this.manageStorageSwitch = (ImageView)this.findViewById(ResourceIds2.manage_storage_switch);
      // Always starts unselected; tapping it only starts the access request and never sets it.
      this.manageStorageSwitch.setSelected(false);
      this.otherFilesSwitch = (ImageView)this.findViewById(ResourceIds2.other_files_switch);
      this.themeText = (TextView)this.findViewById(ResourceIds2.theme_text);
      this.intervalText = (TextView)this.findViewById(ResourceIds2.interval_text);
      this.overlayText = (TextView)this.findViewById(ResourceIds2.overlay_text);
      this.sortFieldText = (TextView)this.findViewById(ResourceIds2.sort_field_text);
      this.languageText = (TextView)this.findViewById(ResourceIds2.language_text);
      this.deleteDelayText = (TextView)this.findViewById(ResourceIds2.delete_delay_text);
      this.secondColumnSwitch = (ImageView)this.findViewById(ResourceIds2.second_column_switch);
      this.groupSwitch = (ImageView)this.findViewById(ResourceIds2.group_switch);
      this.folderFirstSwitch = (ImageView)this.findViewById(ResourceIds2.folder_first_switch);
      this.widgetSwitch = (ImageView)this.findViewById(ResourceIds2.widget_switch);
      this.autoUpdateSwitch = (ImageView)this.findViewById(ResourceIds2.auto_update_switch);
      this.updateBadge = (ImageView)this.findViewById(ResourceIds2.update_badge);
      this.sortOrderText = (TextView)this.findViewById(ResourceIds2.sort_order_text);
      this.columnText = (TextView)this.findViewById(ResourceIds2.column_text);
      this.secondColumnText = (TextView)this.findViewById(ResourceIds2.second_column_text);
      // Only shown here when the second column is enabled; otherwise the row keeps the visibility
      // the layout gives it until its switch changes.
      if (AppSettings.getInstance().isSecondColumnEnabled()) {
         this.secondColumnLayout.setVisibility(0);
         this.findViewById(ResourceIds2.second_column_divider).setVisibility(0);
      }

      this.feedbackCount = (TextView)this.findViewById(ResourceIds2.feedback_count);
      this.initListeners();
      this.loadSettings();

      // The scroll fraction saved before recreation is applied in a post, so that it runs after
      // layout, when the ScrollView and its child have real heights.
      if (null != savedInstanceState) {
         final float percent = savedInstanceState.getFloat("scrollPercent", 0f);
         this.scrollView.post(() -> {
            SettingActivity.this.scrollToPercent(percent);
         });
      }
   }

   /**
    * Request 2001 comes back from the all-files-access screen opened by the manage-storage switch.
    * Request 128 comes from the language row, which opens its dialog here only if access is now
    * granted.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 2001) {
         this.updatePermissionViews();
         this.permissionChanged = true;
      } else if (requestCode == 128) {
         if (Build.VERSION.SDK_INT >= 30 && android.os.Environment.isExternalStorageManager()) {
            this.showLanguageDialog();
         }
      }
   }

   /**
    * Every row and switch ends up here. Clicks that ViewUtils.isFastClick reports as fast are
    * ignored. Dialog rows open a dialog and return, and the last else branch handles the switches.
    */
   @Override
   public void onClick(View view) {
      if (!ViewUtils.isFastClick()) {
         int id = view.getId();
         BaseDialog dialog;

         // Each dialog gets a lambda that sends the chosen value back to the matching callback
         // method on this activity.
         if (id == ResourceIds2.delete_delay_layout) {
            dialog = new LockDelayDialog(this, delay -> {
               SettingActivity.this.onDeleteDelaySelected(delay);
            });
            dialog.show();
            return;
         } else if (id == ResourceIds2.theme_layout) {
            dialog = new ThemeDialog(this, value -> {
               SettingActivity.this.onThemeSelected(value);
            });
            dialog.show();
            return;
         } else if (id == ResourceIds2.overlay_layout) {
            dialog = new OverlayChoiceDialog(this, text -> {
               SettingActivity.this.onOverlaySelected(text);
            });
            dialog.show();
            return;
         } else if (id == ResourceIds2.interval_layout) {
            dialog = new TimeIntervalDialog(this, time -> {
               SettingActivity.this.onIntervalSelected(time);
            });
            dialog.show();
            return;
         } else if (id == ResourceIds2.sort_field_layout) {
            dialog = new SortFieldDialog(this, field -> {
               SettingActivity.this.onSortFieldSelected(field);
            });
            dialog.show();
            return;
         } else if (id == ResourceIds2.sort_order_layout) {
            dialog = new SortOrderDialog(this, type -> {
               SettingActivity.this.onSortOrderSelected(type);
            });
            dialog.show();
            return;
         } else if (id == ResourceIds2.scan_layout) {
            ScanActivity.startScanMode0(this);
            return;
         } else if (id == ResourceIds2.scan_storage_layout) {
            ScanActivity.startScanMode1(this);
            return;
         } else if (id == ResourceIds2.language_layout) {
            // On API 30 or higher the language dialog needs all-files access; without it, the
            // access request starts with code 128 and onActivityResult opens the dialog later.
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
               PermissionUtil.requestManageStorage(this, 128);
               return;
            }

            this.showLanguageDialog();
            return;
         } else if (id == ResourceIds2.second_column_layout) {
            this.showColumnDialog(true);
            return;
         } else if (id == ResourceIds2.column_layout) {
            this.showColumnDialog(false);
            return;
         } else {
            // Each switch takes its new state by inverting its current selected state (true ^ x is
            // !x). Most then compare it with the stored value, so nothing is written or posted
            // when the two already agree.
            boolean selected;
            if (id == ResourceIds2.show_hidden_switch) {
               // Besides the DataChangeEvent posted here, onDestroy posts an ImageDataEvent if the
               // value differs from the one recorded in loadSettings.
               selected = true ^ this.showHiddenSwitch.isSelected();
               if (Config.showHidden != selected) {
                  Config.showHidden = selected;
                  AppSettings.getInstance().setShowHidden(selected);
                  this.showHiddenSwitch.setSelected(selected);
                  EventBus.getInstance().post(DataChangeEvent.create(0));
                  return;
               } else {
                  return;
               }
            } else if (id == ResourceIds2.privacy_tab_switch) {
               // Only written here; the PrivacyTabChangeEvent is posted by onDestroy if the value
               // changed.
               selected = true ^ this.privacyTabSwitch.isSelected();
               if (Config.showPrivacyTab != selected) {
                  Config.showPrivacyTab = selected;
                  AppSettings.getInstance().setShowPrivacyTab(selected);
                  this.privacyTabSwitch.setSelected(selected);
                  return;
               } else {
                  return;
               }
            } else if (id == ResourceIds2.sd_logo_switch) {
               // As with the privacy tab, the SD-logo change event is left to onDestroy.
               selected = !this.sdLogoSwitch.isSelected();
                  if (Config.showSdLogo == selected) {
                     return;
                  }
                  Config.showSdLogo = selected;
                  AppSettings.getInstance().setShowSdLogo(selected);
                  this.sdLogoSwitch.setSelected(selected);
                  return;
            } else if (id == ResourceIds2.continue_play_switch) {
               // These playback switches write straight to ConfigManager with no comparison, so
               // each tap saves.
               selected = true ^ this.continuePlaySwitch.isSelected();
               this.continuePlaySwitch.setSelected(selected);
               ConfigManager.getInstance().setContinuePlay(selected);
               return;
            } else if (id == ResourceIds2.overlay_switch) {
               selected = true ^ this.overlaySwitch.isSelected();
               this.overlaySwitch.setSelected(selected);
               ConfigManager.getInstance().setOverlayEnabled(selected);
               return;
            } else if (id == ResourceIds2.interval_switch) {
               // The interval row appears or hides together with its switch, matching what
               // loadSettings does.
               selected = true ^ this.intervalSwitch.isSelected();
               this.intervalSwitch.setSelected(selected);
               ConfigManager.getInstance().setIntervalEnabled(selected);
               this.setIntervalVisible(selected);
               return;
            } else if (id == ResourceIds2.auto_rotate_switch) {
               selected = true ^ this.autoRotateSwitch.isSelected();
               this.autoRotateSwitch.setSelected(selected);
               AppSettings.getInstance().setAutoRotate(selected);
               return;
            } else if (id == ResourceIds2.manage_storage_switch) {
               // Below API 30 the tap does nothing; the result of the request arrives in
               // onActivityResult with code 2001.
               if (Build.VERSION.SDK_INT >= 30) {
                  PermissionUtil.requestManageStorage(this, 2001);
               }
               return;
            } else if (id == ResourceIds2.other_files_switch) {
               selected = true ^ this.otherFilesSwitch.isSelected();
               if (Config.includeOtherFiles != selected) {
                  Config.includeOtherFiles = selected;
                  AppSettings.getInstance().setIncludeOtherFiles(selected);
                  this.otherFilesSwitch.setSelected(selected);
                  // Including other files changes the scanned set, so the same data-change event
                  // as the hidden-files switch is posted right away, and MediaStore is read again.
                  EventBus.getInstance().post(DataChangeEvent.create(0));
                  MediaDataManager.getInstance().refresh();
               }
               return;
            } else if (id == ResourceIds2.second_column_switch) {
               selected = true ^ this.secondColumnSwitch.isSelected();
               // The stored value is compared, not Config, and the row, divider and switch all
               // follow the new state.
               if (AppSettings.getInstance().isSecondColumnEnabled() != selected) {
                  AppSettings.getInstance().setSecondColumnEnabled(selected);
                  this.secondColumnLayout.setVisibility(selected ? 0 : 8);
                  this.findViewById(ResourceIds2.second_column_divider).setVisibility(!selected ? 8 : 0);
                  this.secondColumnSwitch.setSelected(selected);
               }
               return;
            } else if (id == ResourceIds2.group_switch) {
               selected = true ^ this.groupSwitch.isSelected();
               if (AppSettings.getInstance().isGroupEnabled() != selected) {
                     AppSettings.getInstance().setGroupEnabled(selected);
                     this.groupSwitch.setSelected(selected);
                  return;
               } else {
                  return;
               }
            } else if (id == ResourceIds2.folder_first_switch) {
               selected = true ^ this.folderFirstSwitch.isSelected();
               if (AppSettings.getInstance().isFolderFirst() != selected) {
                     AppSettings.getInstance().setFolderFirst(selected);
                     this.folderFirstSwitch.setSelected(selected);
                     // The album lists sort again with the folders in their new place.
                     EventBus.getInstance().post(SortTypeChangeEvent.create());

                  return;
               } else {
                  return;
               }
            } else if (id == ResourceIds2.widget_switch) {
               selected = true ^ this.widgetSwitch.isSelected();
               // SizeFormatter.refresh runs on every tap, before the check and even when the state
               // does not change; the widget is refreshed only on a real change.
               SizeFormatter.refresh();
               if (AppSettings.getInstance().isWidgetEnabled() != selected) {
                  AppSettings.getInstance().setWidgetEnabled(selected);
                  this.widgetSwitch.setSelected(selected);
                  WidgetUpdater.refresh(this);
               }

               return;
            } else if (id == ResourceIds2.auto_update_switch) {
               // A switch in the on state means reminders are shown, so the hidden flag is stored
               // as the opposite.
               selected = true ^ this.autoUpdateSwitch.isSelected();
               this.autoUpdateSwitch.setSelected(selected);
               UpdateController.getInstance().setUpdateReminderHidden(!selected);
               return;
            } else if (id == ResourceIds2.check_update_layout) {
               // Both the progress display and the check are done by UpdateController, using this
               // activity.
               UpdateController.getInstance().showCheckProgress(this);
               return;
            } else if (id == ResourceIds2.feedback_layout) {
               FeedbackManager.getInstance().open(this);
               return;
            } else if (id == ResourceIds2.privacy_policy_layout) {
               // The policy screen takes the current theme's primary, title, text and button
               // colours, so it matches the active theme.
               PrivacyPolicyActivity.open(this, new PrivacyPolicyConfig().setUrl("https://privacy.example/gallery/AppPrivacy.html").setUrlCn("https://privacy.example/gallery/AppPrivacy_cn.html").setBackground(new ColorDrawable(ThemeManager.getInstance().getTheme().getPrimaryColor())).setTitleColor(ThemeManager.getInstance().getTheme().getTitleColor()).setTextColor(ThemeManager.getInstance().getTheme().getTextColor()).setButtonColor(ThemeManager.getInstance().getTheme().getButtonColor()).setButtonTextColor(ThemeManager.getInstance().getTheme().getButtonTextColor()).setTitle(getString(StringRes.privacy_policy)));
               return;
            } else {
               return;
            }
         }
      }
   }

   /**
    * Inflates the settings menu before letting the base class finish.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(MenuRes.settings, menu);

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Called by FeedbackManager through the listener added in initListeners.
    */
   @Override
   public void onDataChanged() {
      this.updateFeedbackCount();
   }

   /**
    * Posts deferred events by comparing the values recorded in loadSettings with Config, so
    * several taps that end at the starting value post nothing.
    */
   @Override
   protected void onDestroy() {
      if (this.oldShowSdLogo != Config.showSdLogo) {
         EventBus.getInstance().post(SDLogoChangeEvent.create());
      }

      if (this.oldShowHidden != Config.showHidden) {
         EventBus.getInstance().post(ImageDataEvent.create());
      }

      // Set from onActivityResult after request 2001, whether or not access was granted.
      if (this.permissionChanged) {
         EventBus.getInstance().post(SortTypeChangeEvent.create());
      }

      // A privacy-tab change also sets Config.needRefreshHome to false before the event is posted.
      if (this.oldShowPrivacyTab != Config.showPrivacyTab) {
         Config.needRefreshHome = false;
         EventBus.getInstance().post(new PrivacyTabChangeEvent());
      }

      super.onDestroy();
   }

   /**
    * Refreshes the permission rows whenever the screen comes back to the front, for example after
    * the system settings screen closes.
    */
   @Override
   protected void onResume() {
      super.onResume();
      this.updatePermissionViews();
   }

   /**
    * Saves the bottom edge of the visible area as a fraction of the content height: scrollY 600
    * plus view height 800 over content 2800 gives 0.5. Nothing is saved when the content height is
    * 0, which also avoids dividing by zero.
    */
   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if (this.scrollView != null) {
         int scrollY = this.scrollView.getScrollY();
         int viewHeight = this.scrollView.getHeight();
         int contentHeight = this.scrollView.getChildAt(0).getHeight();
         if (contentHeight > 0) {
            float percent = (float) (scrollY + viewHeight) / contentHeight;
            outState.putFloat("scrollPercent", percent);
         }
      }
   }

   /**
    * Runs on a TaskExecutor thread after setDeleteDelay. It reads the current image list there and
    * sends it to the UI thread for deletion.
    */
   @Override
   public void run() {
      List images = ImageSetManager.getInstance().getImages();
      // The list is captured before the post, so onImagesLoaded gets the list read here, not one
      // read later.
      this.runOnUiThread(() -> {
         SettingActivity.this.onImagesLoaded(images);
      });
   }
}
