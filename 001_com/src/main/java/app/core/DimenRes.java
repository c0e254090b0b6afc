package app.core;

import com.pelvorix.android.pop.R;

/**
 * The recorder's dimension resources.
 */
public final class DimenRes {
    public static final int color_view_cursor_border_width = R.dimen.color_view_cursor_border_width;
    public static final int color_preview_view_radius = R.dimen.color_preview_view_radius;
    public static final int durec_baloon_tail_size = R.dimen.durec_baloon_tail_size;
    public static final int durec_caption_multi_track_piece_padding = R.dimen.durec_caption_multi_track_piece_padding;
    public static final int durec_caption_multi_track_piece_slide_width = R.dimen.durec_caption_multi_track_piece_slide_width;
    public static final int durec_caption_time_pick_margin = R.dimen.durec_caption_time_pick_margin;
    public static final int durec_caption_time_pick_width = R.dimen.durec_caption_time_pick_width;
    public static final int durec_caption_typeface_edgeSpace_horizontal = R.dimen.durec_caption_typeface_edgeSpace_horizontal;
    public static final int durec_dialog_padding = R.dimen.durec_dialog_padding;
    public static final int durec_guide_window_bubble_margin = R.dimen.durec_guide_window_bubble_margin;
    public static final int durec_guide_window_interval = R.dimen.durec_guide_window_interval;
    public static final int durec_picker_item_folder_height = R.dimen.durec_picker_item_folder_height;
    public static final int durec_picker_video_item_height = R.dimen.durec_picker_video_item_height;
    public static final int durec_picker_video_item_width = R.dimen.durec_picker_video_item_width;
    public static final int durec_time_pick_height = R.dimen.durec_time_pick_height;
    public static final int durec_time_pick_margin = R.dimen.durec_time_pick_margin;
    public static final int durec_time_pick_width = R.dimen.durec_time_pick_width;
    public static final int durec_picture_list_image_margin = R.dimen.durec_picture_list_image_margin;
    public static final int durec_text_decor_default_space_size = R.dimen.durec_text_decor_default_space_size;
    public static final int durec_text_decor_default_text_size = R.dimen.durec_text_decor_default_text_size;
    public static final int durec_text_decor_max_text_size = R.dimen.durec_text_decor_max_text_size;
    public static final int durec_text_decor_min_text_size = R.dimen.durec_text_decor_min_text_size;
    public static final int durec_picture_edit_image_margin = R.dimen.durec_picture_edit_image_margin;
    public static final int durec_main_tool_bar_height = R.dimen.durec_main_tool_bar_height;
    public static final int durec_picture_list_image_width = R.dimen.durec_picture_list_image_width;
    public static final int durec_picture_list_image_height = R.dimen.durec_picture_list_image_height;
    public static final int color_picker_cursor_margin_bottom = R.dimen.color_picker_cursor_margin_bottom;
    public static final int durec_bgm_dialog_width = R.dimen.durec_bgm_dialog_width;
    public static final int durec_caption_fontview_padding_left = R.dimen.durec_caption_fontview_padding_left;
    public static final int durec_caption_fontview_padding_top = R.dimen.durec_caption_fontview_padding_top;
    public static final int durec_caption_multi_track_bar_height = R.dimen.durec_caption_multi_track_bar_height;
    public static final int durec_caption_multi_track_bar_scroll_y = R.dimen.durec_caption_multi_track_bar_scroll_y;
    public static final int durec_caption_multi_track_item_margin_bottom = R.dimen.durec_caption_multi_track_item_margin_bottom;
    public static final int durec_caption_multi_track_item_padding = R.dimen.durec_caption_multi_track_item_padding;
    public static final int durec_caption_scroll_view_height = R.dimen.durec_caption_scroll_view_height;
    public static final int durec_caption_typeface_margin_left = R.dimen.durec_caption_typeface_margin_left;
    public static final int durec_caption_typeface_margin_top = R.dimen.durec_caption_typeface_margin_top;
    public static final int durec_common_dialog_out_margin = R.dimen.durec_common_dialog_out_margin;
    public static final int durec_edit_video_snippet_bg_frame_width = R.dimen.durec_edit_video_snippet_bg_frame_width;
    public static final int durec_edit_video_snippet_bg_height = R.dimen.durec_edit_video_snippet_bg_height;
    public static final int durec_edit_video_snippet_container_height = R.dimen.durec_edit_video_snippet_container_height;
    public static final int durec_edit_video_intro_outro_select_picture_width = R.dimen.durec_edit_video_intro_outro_select_picture_width;
    public static final int durec_picker_recyclerview_pb = R.dimen.durec_picker_recyclerview_pb;
    public static final int durec_trim_snippet_min_side_max_width = R.dimen.durec_trim_snippet_min_side_max_width;
    public static final int durec_video_edit_snippet_min_side_max_width = R.dimen.durec_video_edit_snippet_min_side_max_width;
    public static final int durec_caption_multi_track_scroll_recognized_width = R.dimen.durec_caption_multi_track_scroll_recognized_width;
    public static final int durec_caption_multi_track_scroll_delta_x = R.dimen.durec_caption_multi_track_scroll_delta_x;
    public static final int durec_recycler_view_default_max_height = R.dimen.durec_recycler_view_default_max_height;
}
