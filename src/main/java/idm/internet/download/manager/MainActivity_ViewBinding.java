/*
 * Wires the views of an inflated layout into fields of a MainActivity and later clears them. The
 * constructor looks up each view under the given root by its id, checks it against the expected
 * widget class and stores it straight into the activity's field. unbind nulls the same fields and
 * drops the activity reference. The two methods must be called in that order, and unbind at most
 * once per instance. The field lists in both must stay in step, since the only state this object
 * keeps is the activity reference that the constructor sets and unbind clears.
 */
package idm.internet.download.manager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import carbon.widget.CheckBox;

import com.rengwuxian.materialedittext.ESeekBar;
import com.rengwuxian.materialedittext.ESwitch;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.LTextView;

/**
 * Holds one activity reference between binding and unbinding. Implementing Unbinder lets a caller
 * keep this object only as an Unbinder and release the views through it without knowing the field
 * list.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from the end of construction until the first unbind call. unbind treats null here as
   * the marker that the fields were already cleared, so nothing else should reset it.
   */
  private MainActivity activity;

  @UiThread
  public MainActivity_ViewBinding(MainActivity activity, View source) {
    // Stored before any lookup, so unbind later clears this same activity. Because a failed lookup
    // aborts construction, this assignment only matters for objects that finish building.
    this.activity = activity;
    // Utils.findRequiredViewAsType searches source for the id, then casts the view to the given
    // class. If the id is missing or the view has another class it throws IllegalStateException,
    // and the quoted text is what that message uses to name the field. The return type follows the
    // class argument, so the activity field must be declared as that class or a supertype or this
    // line will not compile. For example, changing ETextView.class to CheckBox.class here compiles
    // only if nav_view_all accepts a CheckBox, and it then fails at runtime unless the layout view
    // is one.
    activity.nav_view_all = Utils.findRequiredViewAsType(source, R.id.nav_view_all, "field 'nav_view_all'", ETextView.class);
    // From here through nav_exit_selection, each name ending in _selection is bound as a carbon
    // CheckBox. A layout change that swaps one of these ids to another widget makes construction
    // throw rather than store a wrong type.
    activity.nav_types_selection = Utils.findRequiredViewAsType(source, R.id.nav_types_selection, "field 'nav_types_selection'", CheckBox.class);
    activity.nav_all_selection = Utils.findRequiredViewAsType(source, R.id.nav_all_selection, "field 'nav_all_selection'", CheckBox.class);
    activity.nav_torrent_selection = Utils.findRequiredViewAsType(source, R.id.nav_torrent_selection, "field 'nav_torrent_selection'", CheckBox.class);
    activity.nav_compressed_selection = Utils.findRequiredViewAsType(source, R.id.nav_compressed_selection, "field 'nav_compressed_selection'", CheckBox.class);
    activity.nav_document_selection = Utils.findRequiredViewAsType(source, R.id.nav_document_selection, "field 'nav_document_selection'", CheckBox.class);
    activity.nav_music_selection = Utils.findRequiredViewAsType(source, R.id.nav_music_selection, "field 'nav_music_selection'", CheckBox.class);
    activity.nav_video_selection = Utils.findRequiredViewAsType(source, R.id.nav_video_selection, "field 'nav_video_selection'", CheckBox.class);
    activity.nav_photo_selection = Utils.findRequiredViewAsType(source, R.id.nav_photo_selection, "field 'nav_photo_selection'", CheckBox.class);
    activity.nav_program_selection = Utils.findRequiredViewAsType(source, R.id.nav_program_selection, "field 'nav_program_selection'", CheckBox.class);
    activity.nav_other_selection = Utils.findRequiredViewAsType(source, R.id.nav_other_selection, "field 'nav_other_selection'", CheckBox.class);
    activity.nav_time_selection = Utils.findRequiredViewAsType(source, R.id.nav_time_selection, "field 'nav_time_selection'", CheckBox.class);
    activity.nav_today_selection = Utils.findRequiredViewAsType(source, R.id.nav_today_selection, "field 'nav_today_selection'", CheckBox.class);
    activity.nav_week_selection = Utils.findRequiredViewAsType(source, R.id.nav_week_selection, "field 'nav_week_selection'", CheckBox.class);
    activity.nav_month_selection = Utils.findRequiredViewAsType(source, R.id.nav_month_selection, "field 'nav_month_selection'", CheckBox.class);
    activity.nav_year_selection = Utils.findRequiredViewAsType(source, R.id.nav_year_selection, "field 'nav_year_selection'", CheckBox.class);
    activity.nav_all_time_selection = Utils.findRequiredViewAsType(source, R.id.nav_all_time_selection, "field 'nav_all_time_selection'", CheckBox.class);
    activity.nav_download_selection = Utils.findRequiredViewAsType(source, R.id.nav_download_selection, "field 'nav_download_selection'", CheckBox.class);
    activity.nav_download_location_selection = Utils.findRequiredViewAsType(source, R.id.nav_download_location_selection, "field 'nav_download_location_selection'", CheckBox.class);
    activity.nav_download_count_selection = Utils.findRequiredViewAsType(source, R.id.nav_download_count_selection, "field 'nav_download_count_selection'", CheckBox.class);
    activity.nav_number_parts_selection = Utils.findRequiredViewAsType(source, R.id.nav_number_parts_selection, "field 'nav_number_parts_selection'", CheckBox.class);
    activity.nav_speed_limit_selection = Utils.findRequiredViewAsType(source, R.id.nav_speed_limit_selection, "field 'nav_speed_limit_selection'", CheckBox.class);
    activity.nav_speed_limit_cascade_selection = Utils.findRequiredViewAsType(source, R.id.nav_speed_limit_cascade_selection, "field 'nav_speed_limit_cascade_selection'", CheckBox.class);
    activity.nav_download_speed_limit_selection = Utils.findRequiredViewAsType(source, R.id.nav_download_speed_limit_selection, "field 'nav_download_speed_limit_selection'", CheckBox.class);
    activity.nav_upload_speed_limit_selection = Utils.findRequiredViewAsType(source, R.id.nav_upload_speed_limit_selection, "field 'nav_upload_speed_limit_selection'", CheckBox.class);
    activity.nav_smart_download_selection = Utils.findRequiredViewAsType(source, R.id.nav_smart_download_selection, "field 'nav_smart_download_selection'", CheckBox.class);
    activity.nav_options_selection = Utils.findRequiredViewAsType(source, R.id.nav_options_selection, "field 'nav_options_selection'", CheckBox.class);
    activity.nav_wifi_only_selection = Utils.findRequiredViewAsType(source, R.id.nav_wifi_only_selection, "field 'nav_wifi_only_selection'", CheckBox.class);
    activity.nav_advance_download_method_selection = Utils.findRequiredViewAsType(source, R.id.nav_advance_download_method_selection, "field 'nav_advance_download_method_selection'", CheckBox.class);
    activity.nav_disable_cataloguing_selection = Utils.findRequiredViewAsType(source, R.id.nav_disable_cataloguing_selection, "field 'nav_disable_cataloguing_selection'", CheckBox.class);
    activity.nav_use_proxy_selection = Utils.findRequiredViewAsType(source, R.id.nav_use_proxy_selection, "field 'nav_use_proxy_selection'", CheckBox.class);
    activity.nav_disable_torrent_support_selection = Utils.findRequiredViewAsType(source, R.id.nav_disable_torrent_support_selection, "field 'nav_disable_torrent_support_selection'", CheckBox.class);
    activity.nav_retry_selection = Utils.findRequiredViewAsType(source, R.id.nav_retry_selection, "field 'nav_retry_selection'", CheckBox.class);
    activity.nav_create_empty_file_selection = Utils.findRequiredViewAsType(source, R.id.nav_create_empty_file_selection, "field 'nav_create_empty_file_selection'", CheckBox.class);
    activity.nav_wake_lock_selection = Utils.findRequiredViewAsType(source, R.id.nav_wake_lock_selection, "field 'nav_wake_lock_selection'", CheckBox.class);
    activity.nav_wifi_lock_selection = Utils.findRequiredViewAsType(source, R.id.nav_wifi_lock_selection, "field 'nav_wifi_lock_selection'", CheckBox.class);
    activity.nav_auto_restart_non_resumable_links_selection = Utils.findRequiredViewAsType(source, R.id.nav_auto_restart_non_resumable_links_selection, "field 'nav_auto_restart_non_resumable_links_selection'", CheckBox.class);
    activity.nav_seed_finished_torrent_selection = Utils.findRequiredViewAsType(source, R.id.nav_seed_finished_torrent_selection, "field 'nav_seed_finished_torrent_selection'", CheckBox.class);
    activity.nav_notifications_selection = Utils.findRequiredViewAsType(source, R.id.nav_notifications_selection, "field 'nav_notifications_selection'", CheckBox.class);
    activity.nav_enable_notifications_selection = Utils.findRequiredViewAsType(source, R.id.nav_enable_notifications_selection, "field 'nav_enable_notifications_selection'", CheckBox.class);
    activity.nav_play_sound_selection = Utils.findRequiredViewAsType(source, R.id.nav_play_sound_selection, "field 'nav_play_sound_selection'", CheckBox.class);
    activity.nav_vibrate_selection = Utils.findRequiredViewAsType(source, R.id.nav_vibrate_selection, "field 'nav_vibrate_selection'", CheckBox.class);
    activity.nav_notification_window_overlay_selection = Utils.findRequiredViewAsType(source, R.id.nav_notification_window_overlay_selection, "field 'nav_notification_window_overlay_selection'", CheckBox.class);
    activity.nav_app_settings_selection = Utils.findRequiredViewAsType(source, R.id.nav_app_settings_selection, "field 'nav_app_settings_selection'", CheckBox.class);
    activity.nav_follow_me_selection = Utils.findRequiredViewAsType(source, R.id.nav_follow_me_selection, "field 'nav_follow_me_selection'", CheckBox.class);
    activity.nav_settings_selection = Utils.findRequiredViewAsType(source, R.id.nav_settings_selection, "field 'nav_settings_selection'", CheckBox.class);
    activity.nav_password_manager_selection = Utils.findRequiredViewAsType(source, R.id.nav_password_manager_selection, "field 'nav_password_manager_selection'", CheckBox.class);
    activity.nav_host_management_selection = Utils.findRequiredViewAsType(source, R.id.nav_host_management_selection, "field 'nav_host_management_selection'", CheckBox.class);
    activity.nav_grabber_selection = Utils.findRequiredViewAsType(source, R.id.nav_grabber_selection, "field 'nav_grabber_selection'", CheckBox.class);
    activity.nav_batch_download_selection = Utils.findRequiredViewAsType(source, R.id.nav_batch_download_selection, "field 'nav_batch_download_selection'", CheckBox.class);
    activity.nav_saved_pages_selection = Utils.findRequiredViewAsType(source, R.id.nav_saved_pages_selection, "field 'nav_saved_pages_selection'", CheckBox.class);
    activity.nav_share_selection = Utils.findRequiredViewAsType(source, R.id.nav_share_selection, "field 'nav_share_selection'", CheckBox.class);
    activity.nav_tutorials_selection = Utils.findRequiredViewAsType(source, R.id.nav_tutorials_selection, "field 'nav_tutorials_selection'", CheckBox.class);
    activity.nav_faq_selection = Utils.findRequiredViewAsType(source, R.id.nav_faq_selection, "field 'nav_faq_selection'", CheckBox.class);
    activity.nav_browser_selection = Utils.findRequiredViewAsType(source, R.id.nav_browser_selection, "field 'nav_browser_selection'", CheckBox.class);
    activity.nav_storage_info_selection = Utils.findRequiredViewAsType(source, R.id.nav_storage_info_selection, "field 'nav_storage_info_selection'", CheckBox.class);
    activity.nav_translate_selection = Utils.findRequiredViewAsType(source, R.id.nav_translate_selection, "field 'nav_translate_selection'", CheckBox.class);
    activity.nav_exit_selection = Utils.findRequiredViewAsType(source, R.id.nav_exit_selection, "field 'nav_exit_selection'", CheckBox.class);
    // Section headers are read as ETextView, each sharing a stem with a *_selection checkbox
    // above. Each has a matching container below, and every group except app settings also has a
    // divider bound further down.
    activity.nav_types_header = Utils.findRequiredViewAsType(source, R.id.nav_types_header, "field 'nav_types_header'", ETextView.class);
    activity.nav_time_header = Utils.findRequiredViewAsType(source, R.id.nav_time_header, "field 'nav_time_header'", ETextView.class);
    activity.nav_download_header = Utils.findRequiredViewAsType(source, R.id.nav_download_header, "field 'nav_download_header'", ETextView.class);
    activity.nav_options_header = Utils.findRequiredViewAsType(source, R.id.nav_options_header, "field 'nav_options_header'", ETextView.class);
    activity.nav_notifications_header = Utils.findRequiredViewAsType(source, R.id.nav_notifications_header, "field 'nav_notifications_header'", ETextView.class);
    activity.nav_app_settings_header = Utils.findRequiredViewAsType(source, R.id.nav_app_settings_header, "field 'nav_app_settings_header'", ETextView.class);
    // Containers are bound as ViewGroup, the widest type that still allows child access, so the
    // layout may use any ViewGroup subclass for these ids without breaking the cast.
    activity.nav_types_container = Utils.findRequiredViewAsType(source, R.id.nav_types_container, "field 'nav_types_container'", ViewGroup.class);
    activity.nav_time_container = Utils.findRequiredViewAsType(source, R.id.nav_time_container, "field 'nav_time_container'", ViewGroup.class);
    activity.nav_download_container = Utils.findRequiredViewAsType(source, R.id.nav_download_container, "field 'nav_download_container'", ViewGroup.class);
    activity.nav_options_container = Utils.findRequiredViewAsType(source, R.id.nav_options_container, "field 'nav_options_container'", ViewGroup.class);
    activity.nav_notifications_container = Utils.findRequiredViewAsType(source, R.id.nav_notifications_container, "field 'nav_notifications_container'", ViewGroup.class);
    activity.nav_app_settings_container = Utils.findRequiredViewAsType(source, R.id.nav_app_settings_container, "field 'nav_app_settings_container'", ViewGroup.class);
    // navigation_content and navigation_drawer are also only required to be ViewGroup, so their
    // concrete classes in the layout can change without touching this line.
    activity.navigation_content = Utils.findRequiredViewAsType(source, R.id.navigation_content, "field 'navigation_content'", ViewGroup.class);
    activity.navigation_drawer = Utils.findRequiredViewAsType(source, R.id.navigation_drawer, "field 'navigation_drawer'", ViewGroup.class);
    // Entries for file kinds and time ranges follow, all as ETextView. Each shares a stem with a
    // *_selection checkbox bound above, but the pairing exists only in the names; nothing here
    // links them.
    activity.nav_all = Utils.findRequiredViewAsType(source, R.id.nav_all, "field 'nav_all'", ETextView.class);
    activity.nav_torrent = Utils.findRequiredViewAsType(source, R.id.nav_torrent, "field 'nav_torrent'", ETextView.class);
    activity.nav_compressed = Utils.findRequiredViewAsType(source, R.id.nav_compressed, "field 'nav_compressed'", ETextView.class);
    activity.nav_document = Utils.findRequiredViewAsType(source, R.id.nav_document, "field 'nav_document'", ETextView.class);
    activity.nav_music = Utils.findRequiredViewAsType(source, R.id.nav_music, "field 'nav_music'", ETextView.class);
    activity.nav_video = Utils.findRequiredViewAsType(source, R.id.nav_video, "field 'nav_video'", ETextView.class);
    activity.nav_photo = Utils.findRequiredViewAsType(source, R.id.nav_photo, "field 'nav_photo'", ETextView.class);
    activity.nav_program = Utils.findRequiredViewAsType(source, R.id.nav_program, "field 'nav_program'", ETextView.class);
    activity.nav_other = Utils.findRequiredViewAsType(source, R.id.nav_other, "field 'nav_other'", ETextView.class);
    activity.nav_today = Utils.findRequiredViewAsType(source, R.id.nav_today, "field 'nav_today'", ETextView.class);
    activity.nav_week = Utils.findRequiredViewAsType(source, R.id.nav_week, "field 'nav_week'", ETextView.class);
    activity.nav_month = Utils.findRequiredViewAsType(source, R.id.nav_month, "field 'nav_month'", ETextView.class);
    activity.nav_year = Utils.findRequiredViewAsType(source, R.id.nav_year, "field 'nav_year'", ETextView.class);
    activity.nav_all_time = Utils.findRequiredViewAsType(source, R.id.nav_all_time, "field 'nav_all_time'", ETextView.class);
    // Seek bars come next, each with a *_value ETextView of the same stem bound further down. The
    // match is by name only; this class does not connect them.
    activity.nav_download_count = Utils.findRequiredViewAsType(source, R.id.nav_download_count, "field 'nav_download_count'", ESeekBar.class);
    activity.nav_number_parts = Utils.findRequiredViewAsType(source, R.id.nav_number_parts, "field 'nav_number_parts'", ESeekBar.class);
    activity.nav_download_speed_limit = Utils.findRequiredViewAsType(source, R.id.nav_download_speed_limit, "field 'nav_download_speed_limit'", ESeekBar.class);
    activity.nav_upload_speed_limit = Utils.findRequiredViewAsType(source, R.id.nav_upload_speed_limit, "field 'nav_upload_speed_limit'", ESeekBar.class);
    // nav_download_location is the only field bound as LTextView, so the view at this id must be
    // that class or a subclass.
    activity.nav_download_location = Utils.findRequiredViewAsType(source, R.id.nav_download_location, "field 'nav_download_location'", LTextView.class);
    // Boolean options follow, each as ESwitch. Every switch from here to
    // nav_notification_window_overlay has a *_selection checkbox with the same stem above.
    activity.nav_speed_limit = Utils.findRequiredViewAsType(source, R.id.nav_speed_limit, "field 'nav_speed_limit'", ESwitch.class);
    activity.nav_speed_limit_cascade = Utils.findRequiredViewAsType(source, R.id.nav_speed_limit_cascade, "field 'nav_speed_limit_cascade'", ESwitch.class);
    activity.nav_smart_download = Utils.findRequiredViewAsType(source, R.id.nav_smart_download, "field 'nav_smart_download'", ESwitch.class);
    activity.nav_wifi_only = Utils.findRequiredViewAsType(source, R.id.nav_wifi_only, "field 'nav_wifi_only'", ESwitch.class);
    activity.nav_advance_download_method = Utils.findRequiredViewAsType(source, R.id.nav_advance_download_method, "field 'nav_advance_download_method'", ESwitch.class);
    activity.nav_disable_cataloguing = Utils.findRequiredViewAsType(source, R.id.nav_disable_cataloguing, "field 'nav_disable_cataloguing'", ESwitch.class);
    activity.nav_use_proxy = Utils.findRequiredViewAsType(source, R.id.nav_use_proxy, "field 'nav_use_proxy'", ESwitch.class);
    activity.nav_disable_torrent_support = Utils.findRequiredViewAsType(source, R.id.nav_disable_torrent_support, "field 'nav_disable_torrent_support'", ESwitch.class);
    activity.nav_retry = Utils.findRequiredViewAsType(source, R.id.nav_retry, "field 'nav_retry'", ESwitch.class);
    activity.nav_create_empty_file = Utils.findRequiredViewAsType(source, R.id.nav_create_empty_file, "field 'nav_create_empty_file'", ESwitch.class);
    activity.nav_wake_lock = Utils.findRequiredViewAsType(source, R.id.nav_wake_lock, "field 'nav_wake_lock'", ESwitch.class);
    activity.nav_wifi_lock = Utils.findRequiredViewAsType(source, R.id.nav_wifi_lock, "field 'nav_wifi_lock'", ESwitch.class);
    activity.nav_auto_restart_non_resumable_links = Utils.findRequiredViewAsType(source, R.id.nav_auto_restart_non_resumable_links, "field 'nav_auto_restart_non_resumable_links'", ESwitch.class);
    activity.nav_seed_finished_torrent = Utils.findRequiredViewAsType(source, R.id.nav_seed_finished_torrent, "field 'nav_seed_finished_torrent'", ESwitch.class);
    activity.nav_enable_notifications = Utils.findRequiredViewAsType(source, R.id.nav_enable_notifications, "field 'nav_enable_notifications'", ESwitch.class);
    activity.nav_play_sound = Utils.findRequiredViewAsType(source, R.id.nav_play_sound, "field 'nav_play_sound'", ESwitch.class);
    activity.nav_vibrate = Utils.findRequiredViewAsType(source, R.id.nav_vibrate, "field 'nav_vibrate'", ESwitch.class);
    activity.nav_notification_window_overlay = Utils.findRequiredViewAsType(source, R.id.nav_notification_window_overlay, "field 'nav_notification_window_overlay'", ESwitch.class);
    // Value labels for the four seek bars, matched by stem: download_count, number_parts,
    // download_speed_limit and upload_speed_limit.
    activity.nav_download_count_value = Utils.findRequiredViewAsType(source, R.id.nav_download_count_value, "field 'nav_download_count_value'", ETextView.class);
    activity.nav_number_parts_value = Utils.findRequiredViewAsType(source, R.id.nav_number_parts_value, "field 'nav_number_parts_value'", ETextView.class);
    activity.nav_download_speed_limit_value = Utils.findRequiredViewAsType(source, R.id.nav_download_speed_limit_value, "field 'nav_download_speed_limit_value'", ETextView.class);
    activity.nav_upload_speed_limit_value = Utils.findRequiredViewAsType(source, R.id.nav_upload_speed_limit_value, "field 'nav_upload_speed_limit_value'", ETextView.class);
    // nav_saved_pages is an ETextView sharing its stem with the nav_saved_pages_selection checkbox
    // bound earlier.
    activity.nav_saved_pages = Utils.findRequiredViewAsType(source, R.id.nav_saved_pages, "field 'nav_saved_pages'", ETextView.class);
    // Dividers use findRequiredView, which checks only that the id exists and returns a plain
    // View, so any widget class is accepted. A missing id still throws IllegalStateException
    // naming the field.
    activity.nav_types_divider = Utils.findRequiredView(source, R.id.nav_types_divider, "field 'nav_types_divider'");
    activity.nav_time_divider = Utils.findRequiredView(source, R.id.nav_time_divider, "field 'nav_time_divider'");
    activity.nav_download_divider = Utils.findRequiredView(source, R.id.nav_download_divider, "field 'nav_download_divider'");
    activity.nav_options_divider = Utils.findRequiredView(source, R.id.nav_options_divider, "field 'nav_options_divider'");
    activity.nav_notifications_divider = Utils.findRequiredView(source, R.id.nav_notifications_divider, "field 'nav_notifications_divider'");
    // Bound as the framework TextView, so any TextView subclass at this id passes. As the last
    // lookup, it is set only when every earlier one has succeeded.
    activity.folder_write_access_note = Utils.findRequiredViewAsType(source, R.id.folder_write_access_note, "field 'folder_write_access_note'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared first while the fields below are still reached
    // through the local.
    MainActivity activity = this.activity;
    // Null here means unbind has already run, since a fully built object always has it set. For
    // example, calling unbind twice clears everything on the first call and throws on the second.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views, so this object also stops referencing the activity. Because this
    // comes first, a repeated call hits the check above even if a later line were to throw.
    this.activity = null;
    // Each field assigned in the constructor is set back to null here in the same order. A field
    // added to the constructor without a matching line here would keep its view referenced from
    // the activity after unbind.
    activity.nav_view_all = null;
    activity.nav_types_selection = null;
    activity.nav_all_selection = null;
    activity.nav_torrent_selection = null;
    activity.nav_compressed_selection = null;
    activity.nav_document_selection = null;
    activity.nav_music_selection = null;
    activity.nav_video_selection = null;
    activity.nav_photo_selection = null;
    activity.nav_program_selection = null;
    activity.nav_other_selection = null;
    activity.nav_time_selection = null;
    activity.nav_today_selection = null;
    activity.nav_week_selection = null;
    activity.nav_month_selection = null;
    activity.nav_year_selection = null;
    activity.nav_all_time_selection = null;
    activity.nav_download_selection = null;
    activity.nav_download_location_selection = null;
    activity.nav_download_count_selection = null;
    activity.nav_number_parts_selection = null;
    activity.nav_speed_limit_selection = null;
    activity.nav_speed_limit_cascade_selection = null;
    activity.nav_download_speed_limit_selection = null;
    activity.nav_upload_speed_limit_selection = null;
    activity.nav_smart_download_selection = null;
    activity.nav_options_selection = null;
    activity.nav_wifi_only_selection = null;
    activity.nav_advance_download_method_selection = null;
    activity.nav_disable_cataloguing_selection = null;
    activity.nav_use_proxy_selection = null;
    activity.nav_disable_torrent_support_selection = null;
    activity.nav_retry_selection = null;
    activity.nav_create_empty_file_selection = null;
    activity.nav_wake_lock_selection = null;
    activity.nav_wifi_lock_selection = null;
    activity.nav_auto_restart_non_resumable_links_selection = null;
    activity.nav_seed_finished_torrent_selection = null;
    activity.nav_notifications_selection = null;
    activity.nav_enable_notifications_selection = null;
    activity.nav_play_sound_selection = null;
    activity.nav_vibrate_selection = null;
    activity.nav_notification_window_overlay_selection = null;
    activity.nav_app_settings_selection = null;
    activity.nav_follow_me_selection = null;
    activity.nav_settings_selection = null;
    activity.nav_password_manager_selection = null;
    activity.nav_host_management_selection = null;
    activity.nav_grabber_selection = null;
    activity.nav_batch_download_selection = null;
    activity.nav_saved_pages_selection = null;
    activity.nav_share_selection = null;
    activity.nav_tutorials_selection = null;
    activity.nav_faq_selection = null;
    activity.nav_browser_selection = null;
    activity.nav_storage_info_selection = null;
    activity.nav_translate_selection = null;
    activity.nav_exit_selection = null;
    // Headers and containers are cleared next, in the constructor's group order.
    activity.nav_types_header = null;
    activity.nav_time_header = null;
    activity.nav_download_header = null;
    activity.nav_options_header = null;
    activity.nav_notifications_header = null;
    activity.nav_app_settings_header = null;
    activity.nav_types_container = null;
    activity.nav_time_container = null;
    activity.nav_download_container = null;
    activity.nav_options_container = null;
    activity.nav_notifications_container = null;
    activity.nav_app_settings_container = null;
    // The drawer and content references are dropped with the rest, so any read of these activity
    // fields after unbind sees null.
    activity.navigation_content = null;
    activity.navigation_drawer = null;
    activity.nav_all = null;
    activity.nav_torrent = null;
    activity.nav_compressed = null;
    activity.nav_document = null;
    activity.nav_music = null;
    activity.nav_video = null;
    activity.nav_photo = null;
    activity.nav_program = null;
    activity.nav_other = null;
    activity.nav_today = null;
    activity.nav_week = null;
    activity.nav_month = null;
    activity.nav_year = null;
    activity.nav_all_time = null;
    // Seek bars, the location label and every switch are cleared. Only the activity's fields
    // change; the views themselves are not touched.
    activity.nav_download_count = null;
    activity.nav_number_parts = null;
    activity.nav_download_speed_limit = null;
    activity.nav_upload_speed_limit = null;
    activity.nav_download_location = null;
    activity.nav_speed_limit = null;
    activity.nav_speed_limit_cascade = null;
    activity.nav_smart_download = null;
    activity.nav_wifi_only = null;
    activity.nav_advance_download_method = null;
    activity.nav_disable_cataloguing = null;
    activity.nav_use_proxy = null;
    activity.nav_disable_torrent_support = null;
    activity.nav_retry = null;
    activity.nav_create_empty_file = null;
    activity.nav_wake_lock = null;
    activity.nav_wifi_lock = null;
    activity.nav_auto_restart_non_resumable_links = null;
    activity.nav_seed_finished_torrent = null;
    activity.nav_enable_notifications = null;
    activity.nav_play_sound = null;
    activity.nav_vibrate = null;
    activity.nav_notification_window_overlay = null;
    activity.nav_download_count_value = null;
    activity.nav_number_parts_value = null;
    activity.nav_download_speed_limit_value = null;
    activity.nav_upload_speed_limit_value = null;
    activity.nav_saved_pages = null;
    // Divider fields were bound as plain View and are cleared the same way as the typed ones.
    activity.nav_types_divider = null;
    activity.nav_time_divider = null;
    activity.nav_download_divider = null;
    activity.nav_options_divider = null;
    activity.nav_notifications_divider = null;
    // Last field cleared. After this line the activity holds none of the views this class bound
    // and this object holds no activity.
    activity.folder_write_access_note = null;
  }
}
