/*
 * Assigns one fixed int to each of 1871 names, as public static final fields with no methods, so
 * nothing runs beyond loading the class and callers only read fields. The values form one unbroken
 * run from 0x7f0a0000 to 0x7f0a074e. Every field shares the upper half 0x7f0a, and its lower half
 * is its zero-based position in the declaration order, so no two fields hold the same value. Each
 * field is a constant variable, so the compiler copies its value into any class that reads it, and
 * such reads can serve as switch case labels. Keeping the run unbroken means an entry added or
 * removed in the middle moves every later value by one, and callers see the new numbers only once
 * they are recompiled.
 */
package app.res.id;

/**
 * Declared final and holding nothing but static fields, so callers read entries as
 * ResourceIds.NAME and never through an instance or a subclass. The only link between a name and
 * its number is its position: the first field is offset zero from 0x7f0a0000 and each field after
 * it is one more than the field above.
 */
public final class ResourceIds {
  /**
   * Offset zero, the base of the run. Its value equals the shared upper half shifted left sixteen
   * places, 0x7f0a << 16, that is 32522 × 65536 = 2131361792 in decimal. Subtracting this field
   * from any other constant here yields that constant's zero-based position; for zero_corner_chip
   * at the end, 0x7f0a074e − 0x7f0a0000 = 0x74e = 1870.
   */
  public static final int ALT = 0x7f0a0000;

  /**
   * Position 1, so 2131361792 + 1 = 2131361793. BOTTOM_START sits one line later and is therefore
   * exactly one higher; names that share a prefix get related values only when they happen to be
   * adjacent in this list.
   */
  public static final int BOTTOM_END = 0x7f0a0001;

  public static final int BOTTOM_START = 0x7f0a0002;

  public static final int CTRL = 0x7f0a0003;

  /**
   * Masking with 0xFFFF recovers the position from any value in this table: here 0x7f0a0004 &
   * 0xFFFF = 4, one after CTRL at 3, even though the two names look unrelated. Shifting right
   * sixteen bits gives 0x7f0a for every field, so that half never tells entries apart.
   */
  public static final int CropOverlayView = 0x7f0a0004;

  public static final int CropProgressBar = 0x7f0a0005;

  public static final int FL_main = 0x7f0a0006;

  public static final int FUNCTION = 0x7f0a0007;

  /**
   * Position 8, decimal 2131361800. Java names are case-sensitive, so this field is separate from
   * image and from every field that begins with imageView_, and its number bears no relation to
   * theirs; image, for instance, is 0x7f0a0286.
   */
  public static final int ImageView_image = 0x7f0a0008;

  public static final int META = 0x7f0a0009;

  public static final int SHIFT = 0x7f0a000a;

  public static final int SYM = 0x7f0a000b;

  public static final int TOP_END = 0x7f0a000c;

  /**
   * Position 13 (0xd), decimal 2131361805, the last of the entries at the top whose names start
   * with an upper-case letter; the lower-case names begin on the next line at 0x7f0a000e.
   */
  public static final int TOP_START = 0x7f0a000d;

  public static final int accessibility_action_clickable_span = 0x7f0a000e;

  /**
   * The custom action series starts here at 0x7f0a000f, decimal 2131361807, but the numeric
   * suffixes are not offsets: _1 is 0x7f0a0010, _10 is 0x7f0a0011 and _2 is 0x7f0a001b. Computing
   * accessibility_custom_action_0 + n therefore lands on the field with suffix n only for n equal
   * to 0 or 1; for n = 2 it gives 0x7f0a0011, which is _10.
   */
  public static final int accessibility_custom_action_0 = 0x7f0a000f;

  /**
   * Position 16, so the low hex digit wraps: 0x000f + 1 = 0x0010. This is the one step where
   * adding the suffix to accessibility_custom_action_0 still matches, 0x7f0a000f + 1 = 0x7f0a0010.
   */
  public static final int accessibility_custom_action_1 = 0x7f0a0010;

  /**
   * Suffix 10 but position 17 (0x11), directly after _1 rather than after _9. The ten fields _10
   * through _19 occupy 0x7f0a0011 to 0x7f0a001a, ahead of _2.
   */
  public static final int accessibility_custom_action_10 = 0x7f0a0011;

  public static final int accessibility_custom_action_11 = 0x7f0a0012;

  public static final int accessibility_custom_action_12 = 0x7f0a0013;

  public static final int accessibility_custom_action_13 = 0x7f0a0014;

  public static final int accessibility_custom_action_14 = 0x7f0a0015;

  public static final int accessibility_custom_action_15 = 0x7f0a0016;

  public static final int accessibility_custom_action_16 = 0x7f0a0017;

  public static final int accessibility_custom_action_17 = 0x7f0a0018;

  public static final int accessibility_custom_action_18 = 0x7f0a0019;

  public static final int accessibility_custom_action_19 = 0x7f0a001a;

  /**
   * Position 27 (0x1b), decimal 2131361819. From here _2 and _20 through _29 fill 0x7f0a001b to
   * 0x7f0a0025, so _2 is 11 above _1 rather than 1.
   */
  public static final int accessibility_custom_action_2 = 0x7f0a001b;

  public static final int accessibility_custom_action_20 = 0x7f0a001c;

  public static final int accessibility_custom_action_21 = 0x7f0a001d;

  public static final int accessibility_custom_action_22 = 0x7f0a001e;

  public static final int accessibility_custom_action_23 = 0x7f0a001f;

  public static final int accessibility_custom_action_24 = 0x7f0a0020;

  public static final int accessibility_custom_action_25 = 0x7f0a0021;

  public static final int accessibility_custom_action_26 = 0x7f0a0022;

  public static final int accessibility_custom_action_27 = 0x7f0a0023;

  public static final int accessibility_custom_action_28 = 0x7f0a0024;

  public static final int accessibility_custom_action_29 = 0x7f0a0025;

  /**
   * Position 38 (0x26), decimal 2131361830; _3 is followed by _30 and _31 at 0x27 and 0x28 before
   * _4 appears at 0x29.
   */
  public static final int accessibility_custom_action_3 = 0x7f0a0026;

  public static final int accessibility_custom_action_30 = 0x7f0a0027;

  public static final int accessibility_custom_action_31 = 0x7f0a0028;

  public static final int accessibility_custom_action_4 = 0x7f0a0029;

  public static final int accessibility_custom_action_5 = 0x7f0a002a;

  public static final int accessibility_custom_action_6 = 0x7f0a002b;

  public static final int accessibility_custom_action_7 = 0x7f0a002c;

  public static final int accessibility_custom_action_8 = 0x7f0a002d;

  /**
   * Closes the custom action series at 0x7f0a002e. The series spans 0x2e − 0x0f + 1 = 32 values
   * for the 32 suffixes 0 through 31, so every suffix has its own value, but no arithmetic on the
   * suffix reproduces them; each has to be read by name.
   */
  public static final int accessibility_custom_action_9 = 0x7f0a002e;

  /**
   * Position 47 (0x2f), decimal 2131361839. This is a field of its own, outside the
   * accessibility_custom_action_ numbering, even though both names end in 0.
   */
  public static final int action0 = 0x7f0a002f;

  /**
   * Position 48 (0x30). Numbers carry no sense of what a field names; two values are equal only
   * when they come from the same field, since no value in the run repeats.
   */
  public static final int action_action_feed_to_helpSupportFrag2 = 0x7f0a0030;

  public static final int action_alert = 0x7f0a0031;

  public static final int action_anonMessage = 0x7f0a0032;

  public static final int action_anonMessageFrag_to_shareProfileFrag = 0x7f0a0033;

  /**
   * Start of seven fields sharing the action_bar prefix, positions 52 to 58, 0x7f0a0034 through
   * 0x7f0a003a. Because they sit side by side, action_bar_title − action_bar = 6.
   */
  public static final int action_bar = 0x7f0a0034;

  public static final int action_bar_activity_content = 0x7f0a0035;

  public static final int action_bar_container = 0x7f0a0036;

  public static final int action_bar_root = 0x7f0a0037;

  public static final int action_bar_spinner = 0x7f0a0038;

  public static final int action_bar_subtitle = 0x7f0a0039;

  public static final int action_bar_title = 0x7f0a003a;

  /**
   * Position 59 (0x3b), decimal 2131361851. A lookup table keyed on these values can use value −
   * 0x7f0a0000 directly as an array index, 59 here, because no gaps break the run.
   */
  public static final int action_chat = 0x7f0a003b;

  public static final int action_chatNowFrag_to_chatActivity = 0x7f0a003c;

  public static final int action_chatNowFrag_to_chatNowSearchingActivity = 0x7f0a003d;

  public static final int action_container = 0x7f0a003e;

  public static final int action_context_bar = 0x7f0a003f;

  public static final int action_divider = 0x7f0a0040;

  /**
   * Position 65 (0x41), decimal 2131361857; compare nav_feeds at 0x7f0a0422, position 1058, which
   * shares a word with this name but not a value pattern.
   */
  public static final int action_feed = 0x7f0a0041;

  public static final int action_image = 0x7f0a0042;

  public static final int action_menu_divider = 0x7f0a0043;

  public static final int action_menu_presenter = 0x7f0a0044;

  public static final int action_mode_bar = 0x7f0a0045;

  public static final int action_mode_bar_stub = 0x7f0a0046;

  public static final int action_mode_close_button = 0x7f0a0047;

  public static final int action_newFeedFrag_to_chatActivity2 = 0x7f0a0048;

  public static final int action_newFeedFrag_to_createFeedsActivity = 0x7f0a0049;

  public static final int action_qna = 0x7f0a004a;

  public static final int action_room = 0x7f0a004b;

  public static final int action_text = 0x7f0a004c;

  /**
   * Position 77 (0x4d). Removing any field above this one while keeping the run unbroken would
   * lower this value to 0x7f0a004c, and every later value by one as well.
   */
  public static final int action_transactions = 0x7f0a004d;

  public static final int action_userProfileFrag_to_settingsActivity = 0x7f0a004e;

  public static final int action_userProfileFrag_to_userEditProfileActivity = 0x7f0a004f;

  public static final int action_user_profile = 0x7f0a0050;

  public static final int action_videoCall = 0x7f0a0051;

  public static final int action_watch = 0x7f0a0052;

  /**
   * Position 83 (0x53), decimal 2131361875. Not the same field as action_bar at 0x7f0a0034, though
   * the names differ only by an underscore; the two are 0x53 − 0x34 = 31 apart.
   */
  public static final int actionbar = 0x7f0a0053;

  public static final int actions = 0x7f0a0054;

  public static final int activeProgress = 0x7f0a0055;

  public static final int activity_chooser_view_content = 0x7f0a0056;

  /**
   * Position 87 (0x57). Every value in this table is positive as a signed int, since the top bit
   * of 0x7f0a in the upper half is clear; the run ends at 0x7f0a074e, far below Integer.MAX_VALUE
   * of 0x7fffffff.
   */
  public static final int add = 0x7f0a0057;

  public static final int adjust_height = 0x7f0a0058;

  public static final int adjust_width = 0x7f0a0059;

  public static final int age_range = 0x7f0a005a;

  public static final int alertFrag = 0x7f0a005b;

  /**
   * Position 92 (0x5c), one above alertFrag. The trailing 2 is part of the name only; alertFrag2 −
   * alertFrag = 1 because of adjacency, not because of the digit.
   */
  public static final int alertFrag2 = 0x7f0a005c;

  public static final int alertTitle = 0x7f0a005d;

  public static final int all = 0x7f0a005e;

  /**
   * Position 95 (0x5f). never is at 0x7f0a0437, position 1079, so comparing the two by value puts
   * them 984 apart with no ordering meaning.
   */
  public static final int always = 0x7f0a005f;

  public static final int anonMessageFrag = 0x7f0a0060;

  /**
   * Position 97 (0x61). appBarLayout and app_bar_layout (0x7f0a006b) are separate fields, 10
   * positions apart; code must use the exact spelling, since neither value can be derived from the
   * other.
   */
  public static final int appBarLayout = 0x7f0a0061;

  public static final int appBarLayout_deleteAccountConfirmFrag_headerContainer = 0x7f0a0062;

  public static final int appBarLayout_deleteAccountFrag_headerContainer = 0x7f0a0063;

  /**
   * Start of appCompatImageView through appCompatImageView7 at 0x7f0a0064 to 0x7f0a006a. Because
   * all suffixes here are single digits, appCompatImageView + (n − 1) does equal the field with
   * suffix n for n from 2 to 7; for n = 7, 0x64 + 6 = 0x6a.
   */
  public static final int appCompatImageView = 0x7f0a0064;

  public static final int appCompatImageView2 = 0x7f0a0065;

  public static final int appCompatImageView3 = 0x7f0a0066;

  public static final int appCompatImageView4 = 0x7f0a0067;

  public static final int appCompatImageView5 = 0x7f0a0068;

  public static final int appCompatImageView6 = 0x7f0a0069;

  public static final int appCompatImageView7 = 0x7f0a006a;

  /**
   * Position 107 (0x6b). Followed by app_bar_layout_user_profile at 0x6c; a prefix shared by two
   * names makes their values consecutive only when no other name falls between them in this list.
   */
  public static final int app_bar_layout = 0x7f0a006b;

  public static final int app_bar_layout_user_profile = 0x7f0a006c;

  public static final int arrow_imv = 0x7f0a006d;

  /**
   * Position 110 (0x6e). blocking is at 0x7f0a007f, 17 positions later.
   */
  public static final int async = 0x7f0a006e;

  public static final int auto = 0x7f0a006f;

  public static final int automatic = 0x7f0a0070;

  public static final int back = 0x7f0a0071;

  /**
   * Start of three barrier fields: barrier at 0x72, barrier_ with its trailing underscore, a name
   * of its own, at 0x73, and barrier_bio at 0x74.
   */
  public static final int barrier = 0x7f0a0072;

  public static final int barrier_ = 0x7f0a0073;

  public static final int barrier_bio = 0x7f0a0074;

  public static final int barrier_chatListingItem = 0x7f0a0075;

  public static final int barrier_chatParent = 0x7f0a0076;

  /**
   * Position 119 (0x77), decimal 2131361911. Since every field has its own value, a reverse map
   * from value to name built over all fields gets exactly one name per key.
   */
  public static final int baseline = 0x7f0a0077;

  public static final int beginning = 0x7f0a0078;

  public static final int bg_feed_audio = 0x7f0a0079;

  public static final int bg_feed_selfie = 0x7f0a007a;

  public static final int bg_feed_voice_message = 0x7f0a007b;

  public static final int bg_image = 0x7f0a007c;

  public static final int bg_image_self = 0x7f0a007d;

  public static final int bg_image_selfie = 0x7f0a007e;

  /**
   * Position 127 (0x7f), decimal 2131361919, the last value whose low byte stays below 0x80; the
   * next field is the first with that byte's high bit set. The int stays positive throughout,
   * since only the top bit of the whole word decides the sign.
   */
  public static final int blocking = 0x7f0a007f;

  /**
   * Position 128 (0x80), decimal 2131361920. top sits at 0x7f0a0648, position 1608, so the two
   * names share no arithmetic relation.
   */
  public static final int bottom = 0x7f0a0080;

  public static final int bottom_overlay = 0x7f0a0081;

  public static final int box_count = 0x7f0a0082;

  /**
   * Five browser_actions_ fields run from here, positions 131 to 135, 0x7f0a0083 through
   * 0x7f0a0087.
   */
  public static final int browser_actions_header_text = 0x7f0a0083;

  public static final int browser_actions_menu_item_icon = 0x7f0a0084;

  public static final int browser_actions_menu_item_text = 0x7f0a0085;

  public static final int browser_actions_menu_items = 0x7f0a0086;

  public static final int browser_actions_menu_view = 0x7f0a0087;

  /**
   * Position 136 (0x88). Not the same as button_UserBlockedFrag_understand at 0x7f0a00e0: the bt_
   * and button_ prefixes make separate fields, 88 positions apart.
   */
  public static final int bt_UserBlockedFrag_understand = 0x7f0a0088;

  public static final int bt_becomeAspeaker_proceed = 0x7f0a0089;

  public static final int bt_end = 0x7f0a008a;

  public static final int bt_giftCoinDialog = 0x7f0a008b;

  public static final int bt_loudspeaker = 0x7f0a008c;

  public static final int bt_mute = 0x7f0a008d;

  public static final int bt_options = 0x7f0a008e;

  /**
   * Position 143 (0x8f). Three fields end in mute with unrelated values: bt_mute at 0x8d, this one
   * at 0x8f and bt_speakerAction_mute at 0x97.
   */
  public static final int bt_roomActivity_mute = 0x7f0a008f;

  public static final int bt_roomFrag_crateRoom = 0x7f0a0090;

  public static final int bt_roomFrag_crateRoom_feed = 0x7f0a0091;

  public static final int bt_schedule_done = 0x7f0a0092;

  /**
   * Seven bt_speakerAction_ fields run from here, 0x7f0a0093 to 0x7f0a0099, positions 147 to 153.
   */
  public static final int bt_speakerAction_follow_in = 0x7f0a0093;

  public static final int bt_speakerAction_giftCoin = 0x7f0a0094;

  public static final int bt_speakerAction_goToAudience = 0x7f0a0095;

  public static final int bt_speakerAction_kickOut = 0x7f0a0096;

  public static final int bt_speakerAction_mute = 0x7f0a0097;

  public static final int bt_speakerAction_remove = 0x7f0a0098;

  public static final int bt_speakerAction_send_chat_request = 0x7f0a0099;

  public static final int bt_storiesPref_follow = 0x7f0a009a;

  public static final int bt_storiesPref_global = 0x7f0a009b;

  public static final int bt_watchFrag_youTube = 0x7f0a009c;

  /**
   * Position 157 (0x9d); forward_20 follows at 0x9e. The 20 in both names plays no part in the
   * values, which differ by one only because the fields are adjacent.
   */
  public static final int bt_watch_n_chat_back_20 = 0x7f0a009d;

  public static final int bt_watch_n_chat_forward_20 = 0x7f0a009e;

  public static final int bt_watch_n_chat_play_pause = 0x7f0a009f;

  /**
   * Position 160 (0xa0). The low byte's high nibble has now reached 0xa, so positions 160 to 175
   * all begin 0x7f0a00a.
   */
  public static final int btn_agree = 0x7f0a00a0;

  public static final int btn_answer = 0x7f0a00a1;

  public static final int btn_audio_call = 0x7f0a00a2;

  /**
   * Position 163 (0xa3); the female and male variants follow at 0xa4 and 0xa5, so the three
   * btn_audio_now_ fields form a block of consecutive values.
   */
  public static final int btn_audio_now_any = 0x7f0a00a3;

  public static final int btn_audio_now_female = 0x7f0a00a4;

  public static final int btn_audio_now_male = 0x7f0a00a5;

  public static final int btn_back = 0x7f0a00a6;

  public static final int btn_back_anonymous = 0x7f0a00a7;

  public static final int btn_back_transactions = 0x7f0a00a8;

  /**
   * Position 169 (0xa9). dialog_btn_buy_coins at 0x7f0a020e, position 526, is a separate field;
   * prefixing a name yields a new entry, not an offset from this one.
   */
  public static final int btn_buy_coins = 0x7f0a00a9;

  public static final int btn_buy_now = 0x7f0a00aa;

  public static final int btn_cancel = 0x7f0a00ab;

  public static final int btn_capture = 0x7f0a00ac;

  public static final int btn_chat_now = 0x7f0a00ad;

  public static final int btn_check_in = 0x7f0a00ae;

  public static final int btn_claim_daily_fee_coins = 0x7f0a00af;

  public static final int btn_close_reply = 0x7f0a00b0;

  public static final int btn_connect = 0x7f0a00b1;

  public static final int btn_connect_acc_selection = 0x7f0a00b2;

  public static final int btn_continue_no = 0x7f0a00b3;

  public static final int btn_continue_yes = 0x7f0a00b4;

  /**
   * Three btn_dialog_ fields, copy, delete and reply, sit at 0xb5, 0xb6 and 0xb7.
   */
  public static final int btn_dialog_copy_message = 0x7f0a00b5;

  public static final int btn_dialog_delete_message = 0x7f0a00b6;

  public static final int btn_dialog_reply_message = 0x7f0a00b7;

  public static final int btn_earn_more_coins = 0x7f0a00b8;

  public static final int btn_end_incoming = 0x7f0a00b9;

  public static final int btn_feed_play = 0x7f0a00ba;

  /**
   * Four fields start with btn_follow_: button, in_list, in_profile and on_post, at 0xbb through
   * 0xbe.
   */
  public static final int btn_follow_button = 0x7f0a00bb;

  public static final int btn_follow_in_list = 0x7f0a00bc;

  public static final int btn_follow_in_profile = 0x7f0a00bd;

  public static final int btn_follow_on_post = 0x7f0a00be;

  public static final int btn_gallery = 0x7f0a00bf;

  public static final int btn_gift_coins = 0x7f0a00c0;

  public static final int btn_invite = 0x7f0a00c1;

  public static final int btn_like_got_it = 0x7f0a00c2;

  public static final int btn_missed_ok = 0x7f0a00c3;

  public static final int btn_more_options = 0x7f0a00c4;

  public static final int btn_multi_function = 0x7f0a00c5;

  public static final int btn_my_transactions = 0x7f0a00c6;

  /**
   * Position 199 (0xc7). button_no at 0x7f0a0100 is a different field 57 positions later; both
   * names read alike, but only the exact field name gives this value.
   */
  public static final int btn_no = 0x7f0a00c7;

  public static final int btn_record = 0x7f0a00c8;

  public static final int btn_redeem = 0x7f0a00c9;

  public static final int btn_remove_in_list = 0x7f0a00ca;

  public static final int btn_reset = 0x7f0a00cb;

  public static final int btn_rewarded = 0x7f0a00cc;

  public static final int btn_send_image = 0x7f0a00cd;

  /**
   * Position 206 (0xce). The five suffixed fields follow immediately, so btn_subscription + n
   * equals btn_subscription_n for n from 1 to 5; for n = 5, 0xce + 5 = 0xd3.
   */
  public static final int btn_subscription = 0x7f0a00ce;

  public static final int btn_subscription_1 = 0x7f0a00cf;

  public static final int btn_subscription_2 = 0x7f0a00d0;

  public static final int btn_subscription_3 = 0x7f0a00d1;

  public static final int btn_subscription_4 = 0x7f0a00d2;

  public static final int btn_subscription_5 = 0x7f0a00d3;

  public static final int btn_tab_to_request = 0x7f0a00d4;

  public static final int btn_thanks = 0x7f0a00d5;

  public static final int btn_trans_info = 0x7f0a00d6;

  public static final int btn_try_again = 0x7f0a00d7;

  public static final int btn_videoCallFrag_start = 0x7f0a00d8;

  public static final int btn_video_call = 0x7f0a00d9;

  public static final int btn_voice = 0x7f0a00da;

  /**
   * Position 219 (0xdb). Compare button_yes at 0x7f0a011e: 286 − 219 = 67 positions apart despite
   * the near-identical names.
   */
  public static final int btn_yes = 0x7f0a00db;

  /**
   * Position 220 (0xdc). The btton_ prefix stands as written and forms its own pair with
   * btton_videoCall_callLimitRenewalPremium_back at 0xdd.
   */
  public static final int btton_callLimitRenewalPremium_back = 0x7f0a00dc;

  public static final int btton_videoCall_callLimitRenewalPremium_back = 0x7f0a00dd;

  /**
   * Position 222 (0xde). A bare word such as button is still just one entry; the many button_
   * fields after it are not computed from it.
   */
  public static final int button = 0x7f0a00de;

  public static final int buttonPanel = 0x7f0a00df;

  public static final int button_UserBlockedFrag_understand = 0x7f0a00e0;

  public static final int button_accountDownDialog_okay = 0x7f0a00e1;

  public static final int button_buyPremiumPopup_buy = 0x7f0a00e2;

  public static final int button_buyPremiumPopup_cancel = 0x7f0a00e3;

  public static final int button_callLimitRenewal_buyPremium = 0x7f0a00e4;

  public static final int button_callSearchingLayout_back = 0x7f0a00e5;

  public static final int button_chatProfileFrag_report = 0x7f0a00e6;

  public static final int button_chatProfileFrag_unmatch = 0x7f0a00e7;

  public static final int button_chattingTipsDialog_gotIt = 0x7f0a00e8;

  public static final int button_connectRequestActivity_connect = 0x7f0a00e9;

  public static final int button_deleteAccountFrag_deleteAccount = 0x7f0a00ea;

  public static final int button_deleteConfirmFrag_takeBack = 0x7f0a00eb;

  /**
   * Four popup buttons sit in a row: endChatPopup cancel and end at 0xec and 0xed, endSearchPopup
   * cancel and stop at 0xee and 0xef.
   */
  public static final int button_endChatPopup_cancel = 0x7f0a00ec;

  public static final int button_endChatPopup_end = 0x7f0a00ed;

  public static final int button_endSearchPopup_cancel = 0x7f0a00ee;

  public static final int button_endSearchPopup_stop = 0x7f0a00ef;

  public static final int button_feedbackDialogLayout_ok = 0x7f0a00f0;

  public static final int button_friendsEmptyView_connectFacebook = 0x7f0a00f1;

  public static final int button_giftCoins_no = 0x7f0a00f2;

  public static final int button_giftCoins_yes = 0x7f0a00f3;

  public static final int button_heartPopupDialog_gotIt = 0x7f0a00f4;

  public static final int button_helpSupportFrag_submit = 0x7f0a00f5;

  public static final int button_iceberg_understand = 0x7f0a00f6;

  public static final int button_imageTopicToDiscussLayout_unlock_now = 0x7f0a00f7;

  /**
   * Position 248 (0xf8); the yes variant follows at 0xf9. Only seven more values fit before the
   * low byte wraps past 0xff.
   */
  public static final int button_leaveRooms_no = 0x7f0a00f8;

  public static final int button_leaveRooms_yes = 0x7f0a00f9;

  public static final int button_linkFbAccountDialog_connect = 0x7f0a00fa;

  public static final int button_linkFbAccountDialog_later = 0x7f0a00fb;

  public static final int button_locationPopup_send = 0x7f0a00fc;

  /**
   * Position 253 (0xfd); its yes partner is 0xfe, leaving button_next as the last value below
   * 0x100.
   */
  public static final int button_logoutConfirmDialog_no = 0x7f0a00fd;

  public static final int button_logoutConfirmDialog_yes = 0x7f0a00fe;

  /**
   * Position 255 (0xff), decimal 2131362047, the highest value whose second byte is zero. Adding
   * one on the next field carries: 0x7f0a00ff + 1 = 0x7f0a0100.
   */
  public static final int button_next = 0x7f0a00ff;

  /**
   * Position 256 (0x100), decimal 2131362048. The carry changes only the low sixteen bits; the
   * upper half 0x7f0a is untouched, as it is for the whole run.
   */
  public static final int button_no = 0x7f0a0100;

  public static final int button_ok = 0x7f0a0101;

  public static final int button_onBoardingComplete_letsgo = 0x7f0a0102;

  public static final int button_participants_exit_okay = 0x7f0a0103;

  public static final int button_participants_sorry = 0x7f0a0104;

  public static final int button_participants_thanks = 0x7f0a0105;

  public static final int button_postDownDialog_okay = 0x7f0a0106;

  public static final int button_privateReplyFrag_send = 0x7f0a0107;

  public static final int button_ratePopupDesign_giveFeedBack = 0x7f0a0108;

  public static final int button_ratePopupDesign_rateNow = 0x7f0a0109;

  public static final int button_record_again = 0x7f0a010a;

  public static final int button_reportDialogFailure_okay = 0x7f0a010b;

  public static final int button_reportDialog_cancel = 0x7f0a010c;

  public static final int button_reportDialog_report = 0x7f0a010d;

  public static final int button_request_continue = 0x7f0a010e;

  /**
   * Position 271 (0x10f). Values in hex are easy to check against position: 0x10f = 256 + 15 =
   * 271, the number of fields declared above this one.
   */
  public static final int button_roomExit = 0x7f0a010f;

  public static final int button_searching_back = 0x7f0a0110;

  public static final int button_send = 0x7f0a0111;

  public static final int button_settingsParentFrag_logoout = 0x7f0a0112;

  public static final int button_signinActivity_facebook = 0x7f0a0113;

  public static final int button_signinActivity_google = 0x7f0a0114;

  public static final int button_signinActivity_mobile = 0x7f0a0115;

  public static final int button_softUpdateLayout_later = 0x7f0a0116;

  public static final int button_softUpdateLayout_updateNow = 0x7f0a0117;

  public static final int button_stop_searching = 0x7f0a0118;

  public static final int button_updateDialog_updateButton = 0x7f0a0119;

  public static final int button_videoCall_callLimitRenewal_buyPremium = 0x7f0a011a;

  public static final int button_videoCall_callSearchingLayout_back = 0x7f0a011b;

  public static final int button_videoCall_noMatchFoundLayoutForCall_back = 0x7f0a011c;

  public static final int button_videoFrag_endCall = 0x7f0a011d;

  /**
   * Position 286 (0x11e), decimal 2131362078; btn_yes, far above, is 0x7f0a00db.
   */
  public static final int button_yes = 0x7f0a011e;

  public static final int buttons_here = 0x7f0a011f;

  /**
   * Position 288 (0x120). The cLayout_ prefix stands as written and is unrelated to the
   * constraintLayout_ fields that start at 0x7f0a018a.
   */
  public static final int cLayout_roomActivity_parent = 0x7f0a0120;

  public static final int camera_preview = 0x7f0a0121;

  public static final int cancel_action = 0x7f0a0122;

  public static final int cancel_button = 0x7f0a0123;

  /**
   * Position 292 (0x124); three cardStackView_ fields occupy 0x124 to 0x126.
   */
  public static final int cardStackView_connectRequestActivity_profileImageContainer = 0x7f0a0124;

  public static final int cardStackView_iceBreakerFeedsFrag_cardStack = 0x7f0a0125;

  public static final int cardStackView_qnaFrag_cardStack = 0x7f0a0126;

  /**
   * Position 295 (0x127). The cardView_ fields after it are ordinary entries; the bare name is not
   * a base from which they are computed.
   */
  public static final int cardView = 0x7f0a0127;

  /**
   * First of seven billingActivity containers, 0x7f0a0128 to 0x7f0a012e. With single-digit
   * suffixes the mapping is exact: containerN = container1 + (N − 1), so container7 = 0x128 + 6 =
   * 0x12e.
   */
  public static final int cardView_billingActivity_container1 = 0x7f0a0128;

  public static final int cardView_billingActivity_container2 = 0x7f0a0129;

  public static final int cardView_billingActivity_container3 = 0x7f0a012a;

  public static final int cardView_billingActivity_container4 = 0x7f0a012b;

  public static final int cardView_billingActivity_container5 = 0x7f0a012c;

  public static final int cardView_billingActivity_container6 = 0x7f0a012d;

  public static final int cardView_billingActivity_container7 = 0x7f0a012e;

  public static final int cardView_cardStackLayout_Container = 0x7f0a012f;

  public static final int cardView_chatFrag_feedReport = 0x7f0a0130;

  public static final int cardView_chatFrag_profileContainer = 0x7f0a0131;

  public static final int cardView_chatListingItem_container = 0x7f0a0132;

  /**
   * Position 307 (0x133), decimal 2131362099; the maincontainer and profileImageContainer fields
   * for this name are adjacent at 0x133 and 0x134.
   */
  public static final int cardView_chatRecyclerViewmessageonly_maincontainer = 0x7f0a0133;

  public static final int cardView_chatRecyclerViewmessageonly_profileImageContainer = 0x7f0a0134;

  public static final int cardView_editProfileRecyclerAddImage_cardContainer = 0x7f0a0135;

  public static final int cardView_editProfileRecyclerImage_removeImage = 0x7f0a0136;

  public static final int cardView_feedFeelingsFrag_cardViewContainer = 0x7f0a0137;

  public static final int cardView_feedRecyclerCenter_imageContainer = 0x7f0a0138;

  public static final int cardView_feedRecyclerTop_imageContainer = 0x7f0a0139;

  public static final int cardView_feelingsRecyclerView_cardContainer = 0x7f0a013a;

  public static final int cardView_friendsRecyclerView_profileImageContainer = 0x7f0a013b;

  public static final int cardView_imageRevealMessageLayout_imageContainer = 0x7f0a013c;

  public static final int cardView_imageTopicToDiscussLayout_imageContainer = 0x7f0a013d;

  public static final int cardView_inboxrecycler_profileImageContainer = 0x7f0a013e;

  /**
   * Position 319 (0x13f). cardView_item_qna_parent and cardView_itemqna_cardViewContainer at 0x140
   * differ by underscores in the middle and are separate, adjacent fields.
   */
  public static final int cardView_item_qna_parent = 0x7f0a013f;

  public static final int cardView_itemqna_cardViewContainer = 0x7f0a0140;

  public static final int cardView_messageHeaderLayout_imageContainer = 0x7f0a0141;

  public static final int cardView_postDownDialogTop_imageContainer = 0x7f0a0142;

  public static final int cardView_postDownDialog_feeling_feedContainer = 0x7f0a0143;

  public static final int cardView_postDownDialog_question_feedContainer = 0x7f0a0144;

  public static final int cardView_privateReply_frag = 0x7f0a0145;

  public static final int cardView_roomActivity_emojiParent = 0x7f0a0146;

  public static final int cardView_settingsParentFrag_imageContainer = 0x7f0a0147;

  public static final int cardView_settingsParentFrag_rateUsContainer = 0x7f0a0148;

  public static final int cardView_shareProfileFrag_imageContainer = 0x7f0a0149;

  public static final int cardView_speakerAction_user1 = 0x7f0a014a;

  public static final int cardView_userDetailsActivity_imageContainer = 0x7f0a014b;

  /**
   * Three numbered user cards sit at 0x14c, 0x14d and 0x14e, so cardView_user_N = cardView_user_1
   * + (N − 1), and cardView_user_self follows at 0x14f.
   */
  public static final int cardView_user_1 = 0x7f0a014c;

  public static final int cardView_user_2 = 0x7f0a014d;

  public static final int cardView_user_3 = 0x7f0a014e;

  public static final int cardView_user_self = 0x7f0a014f;

  /**
   * Position 336 (0x150). The name ends in an underscore and is distinct from
   * cardView_videoCallFrag_localVideoView at 0x151.
   */
  public static final int cardView_videoCallFrag_ = 0x7f0a0150;

  public static final int cardView_videoCallFrag_localVideoView = 0x7f0a0151;

  public static final int cardView_video_room_list_Container = 0x7f0a0152;

  public static final int cardView_watch_N_chat_emojiParent = 0x7f0a0153;

  public static final int card_image_view = 0x7f0a0154;

  /**
   * Position 341 (0x155). Spelled with a lower-case v, so it is a different identifier from any
   * cardView_ field; it lands after card_image_view at 0x154.
   */
  public static final int cardview_inboxrecycleritems_container = 0x7f0a0155;

  /**
   * Five fields starting with center take 0x156 to 0x15a, with centerCrop and centerInside between
   * this one and center_horizontal at 0x157 and 0x158.
   */
  public static final int center = 0x7f0a0156;

  public static final int centerCrop = 0x7f0a0157;

  public static final int centerInside = 0x7f0a0158;

  public static final int center_horizontal = 0x7f0a0159;

  public static final int center_vertical = 0x7f0a015a;

  /**
   * Position 347 (0x15b). The ch_ prefix is used as it stands.
   */
  public static final int ch_timer = 0x7f0a015b;

  public static final int chains = 0x7f0a015c;

  /**
   * Position 349 (0x15d); chatActivity2 is the next value, 0x15e, and chatFrag_adView follows at
   * 0x15f.
   */
  public static final int chatActivity = 0x7f0a015d;

  public static final int chatActivity2 = 0x7f0a015e;

  public static final int chatFrag_adView = 0x7f0a015f;

  public static final int chatHostNowFrag = 0x7f0a0160;

  public static final int chatNowFrag = 0x7f0a0161;

  public static final int chatNowFrag_adView = 0x7f0a0162;

  public static final int chatNowSearchingActivity = 0x7f0a0163;

  public static final int chat_person_image = 0x7f0a0164;

  public static final int checkbox = 0x7f0a0165;

  public static final int checked = 0x7f0a0166;

  /**
   * chip, chip1, chip2, chip3 and chip_group take 0x167 through 0x16b, so chipN = chip + N for N
   * from 1 to 3.
   */
  public static final int chip = 0x7f0a0167;

  public static final int chip1 = 0x7f0a0168;

  public static final int chip2 = 0x7f0a0169;

  public static final int chip3 = 0x7f0a016a;

  public static final int chip_group = 0x7f0a016b;

  /**
   * Position 364 (0x16c); chronometer_Audio_feed follows at 0x16d.
   */
  public static final int chronometer = 0x7f0a016c;

  public static final int chronometer_Audio_feed = 0x7f0a016d;

  public static final int clear_text = 0x7f0a016e;

  public static final int click_consumer_rly = 0x7f0a016f;

  /**
   * Position 368 (0x170). 368 = 0x170 exactly because the run began at zero with ALT; any offset
   * here can be checked by counting fields.
   */
  public static final int clip_horizontal = 0x7f0a0170;

  public static final int clip_vertical = 0x7f0a0171;

  public static final int code_tv = 0x7f0a0172;

  public static final int coin_layout = 0x7f0a0173;

  public static final int coins_screen_parent = 0x7f0a0174;

  public static final int collapseActionView = 0x7f0a0175;

  /**
   * Four collapseToolbar_ fields occupy 0x176 to 0x179, and
   * collapsingToolbar_anonMessageFrag_toolbar, with a different stem, comes right after at 0x17a.
   */
  public static final int collapseToolbar_chatNowFrag_toolbar = 0x7f0a0176;

  public static final int collapseToolbar_comments_toolbar = 0x7f0a0177;

  public static final int collapseToolbar_transactions_toolbar = 0x7f0a0178;

  public static final int collapseToolbar_userProfile_toolbar = 0x7f0a0179;

  public static final int collapsingToolbar_anonMessageFrag_toolbar = 0x7f0a017a;

  /**
   * Position 379 (0x17b); column_reverse is 0x17c. The row fields are at 0x7f0a04a7 onward, 812
   * positions later.
   */
  public static final int column = 0x7f0a017b;

  public static final int column_reverse = 0x7f0a017c;

  public static final int com_facebook_body_frame = 0x7f0a017d;

  public static final int com_facebook_button_xout = 0x7f0a017e;

  public static final int com_facebook_device_auth_instructions = 0x7f0a017f;

  public static final int com_facebook_fragment_container = 0x7f0a0180;

  public static final int com_facebook_login_fragment_progress_bar = 0x7f0a0181;

  public static final int com_facebook_smart_instructions_0 = 0x7f0a0182;

  public static final int com_facebook_smart_instructions_or = 0x7f0a0183;

  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f0a0184;

  public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f0a0185;

  public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f0a0186;

  /**
   * Position 391 (0x187). cancel_button is 0x7f0a0123, exactly 100 positions earlier.
   */
  public static final int confirm_button = 0x7f0a0187;

  public static final int confirmation_code = 0x7f0a0188;

  public static final int connected_call = 0x7f0a0189;

  /**
   * Position 394 (0x18a); constraintLayout2 is 0x18b. Many constraintLayout_ fields follow,
   * through constraintLayout_watch_N_chat_chatEndedConatainer at 0x1dd.
   */
  public static final int constraintLayout = 0x7f0a018a;

  public static final int constraintLayout2 = 0x7f0a018b;

  public static final int constraintLayout_WnC_layout_other = 0x7f0a018c;

  public static final int constraintLayout_activityEnterPhone_parent = 0x7f0a018d;

  public static final int constraintLayout_audioCallFrag_bottomContainer = 0x7f0a018e;

  /**
   * Here the billing durations run oneMonth, oneWeek, parentContainer, sixMonth, threeMonth at
   * 0x18f to 0x193, so value order does not follow the length of the period.
   */
  public static final int constraintLayout_billingActivity_oneMonth = 0x7f0a018f;

  public static final int constraintLayout_billingActivity_oneWeek = 0x7f0a0190;

  public static final int constraintLayout_billingActivity_parentContainer = 0x7f0a0191;

  public static final int constraintLayout_billingActivity_sixMonth = 0x7f0a0192;

  public static final int constraintLayout_billingActivity_threeMonth = 0x7f0a0193;

  public static final int constraintLayout_callSearchingLayout_searching = 0x7f0a0194;

  public static final int constraintLayout_chatFeedsRecyclerView_parentContainer = 0x7f0a0195;

  public static final int constraintLayout_chatFrag = 0x7f0a0196;

  public static final int constraintLayout_chatFrag_bottomContainer = 0x7f0a0197;

  public static final int constraintLayout_chatFrag_chatEndedConatainer = 0x7f0a0198;

  public static final int constraintLayout_chatFrag_feedReplyContainer = 0x7f0a0199;

  public static final int constraintLayout_chatFrag_headerContainer = 0x7f0a019a;

  public static final int constraintLayout_chatFrag_icebreakers = 0x7f0a019b;

  /**
   * Position 412 (0x19c), decimal 2131362204; 0x19c = 256 + 9 × 16 + 12 = 412.
   */
  public static final int constraintLayout_chatMainFrag_parent = 0x7f0a019c;

  public static final int constraintLayout_chatNowEmptyView_parent = 0x7f0a019d;

  public static final int constraintLayout_chatNowFrag_parent = 0x7f0a019e;

  public static final int constraintLayout_chatNowHostEmptyView_parent = 0x7f0a019f;

  public static final int constraintLayout_chatProfileFrag_parent = 0x7f0a01a0;

  public static final int constraintLayout_chatProfileFrag_profile = 0x7f0a01a1;

  public static final int constraintLayout_chatRecyclerFeedsLayout_parentContainer = 0x7f0a01a2;

  public static final int constraintLayout_chatRecyclerQnASelfLayout_parentContainer = 0x7f0a01a3;

  public static final int constraintLayout_createFeedIceBreaker_headerContainer = 0x7f0a01a4;

  public static final int constraintLayout_createIceBreakerFrag_parent = 0x7f0a01a5;

  public static final int constraintLayout_deleteAccountFrag_parent = 0x7f0a01a6;

  public static final int constraintLayout_editProfileRecyclerBottomSheet_container = 0x7f0a01a7;

  /**
   * Eight editUserProfile containers, aboutMe through schoolCollege, take 0x1a8 to 0x1af.
   */
  public static final int constraintLayout_editUserProfile_aboutMeContainer = 0x7f0a01a8;

  public static final int constraintLayout_editUserProfile_ageContainer = 0x7f0a01a9;

  public static final int constraintLayout_editUserProfile_heightContainer = 0x7f0a01aa;

  public static final int constraintLayout_editUserProfile_interestsContainer = 0x7f0a01ab;

  public static final int constraintLayout_editUserProfile_jobTitleContainer = 0x7f0a01ac;

  public static final int constraintLayout_editUserProfile_nameContainer = 0x7f0a01ad;

  public static final int constraintLayout_editUserProfile_philosophyContainer = 0x7f0a01ae;

  public static final int constraintLayout_editUserProfile_schoolCollegeContainer = 0x7f0a01af;

  public static final int constraintLayout_enterOtpFrag_parent = 0x7f0a01b0;

  public static final int constraintLayout_enterPhoneFrag_parentContainer = 0x7f0a01b1;

  public static final int constraintLayout_feedsEmptyView_parent = 0x7f0a01b2;

  public static final int constraintLayout_feelingsFeedFrag_parent = 0x7f0a01b3;

  public static final int constraintLayout_followActivity_headerContainer = 0x7f0a01b4;

  public static final int constraintLayout_friendsEmptyViewConnected_parent = 0x7f0a01b5;

  public static final int constraintLayout_friendsEmptyView_parent = 0x7f0a01b6;

  public static final int constraintLayout_friendsRecyclerItem_mainContainer = 0x7f0a01b7;

  public static final int constraintLayout_iceBreakerFrag_parent = 0x7f0a01b8;

  public static final int constraintLayout_languageSettings_headerContainer = 0x7f0a01b9;

  public static final int constraintLayout_messageSelfLayout_container = 0x7f0a01ba;

  public static final int constraintLayout_myMessageEmptyView_parent = 0x7f0a01bb;

  public static final int constraintLayout_noMatchFound_noMatchFound = 0x7f0a01bc;

  public static final int constraintLayout_notificationActivity_headerContainer = 0x7f0a01bd;

  public static final int constraintLayout_onBoardingActivity_parentContainer = 0x7f0a01be;

  public static final int constraintLayout_onBoardingComplete_container = 0x7f0a01bf;

  /**
   * The audioCall and videoCall parents are adjacent at 0x1c0 and 0x1c1, which is the only link
   * between their values.
   */
  public static final int constraintLayout_parent_audioCall = 0x7f0a01c0;

  public static final int constraintLayout_parent_videoCall = 0x7f0a01c1;

  public static final int constraintLayout_popUpIntro_parent = 0x7f0a01c2;

  public static final int constraintLayout_privateReplyFrag_parentContainer = 0x7f0a01c3;

  public static final int constraintLayout_profileViewPager_revealContainer = 0x7f0a01c4;

  public static final int constraintLayout_qnaUserDeatilFrag_parent = 0x7f0a01c5;

  public static final int constraintLayout_quAFrag_parent = 0x7f0a01c6;

  public static final int constraintLayout_roomActivity = 0x7f0a01c7;

  public static final int constraintLayout_roomActivity_bottomContainer = 0x7f0a01c8;

  public static final int constraintLayout_roomEmptyView_parent = 0x7f0a01c9;

  /**
   * Six settingsParentFrag containers run from 0x1ca to 0x1cf, positions 458 to 463.
   */
  public static final int constraintLayout_settingsParentFrag_appIdContainer = 0x7f0a01ca;

  public static final int constraintLayout_settingsParentFrag_emailContainer = 0x7f0a01cb;

  public static final int constraintLayout_settingsParentFrag_headerContainer = 0x7f0a01cc;

  public static final int constraintLayout_settingsParentFrag_languageContainer = 0x7f0a01cd;

  public static final int constraintLayout_settingsParentFrag_locationContainer = 0x7f0a01ce;

  public static final int constraintLayout_settingsParentFrag_mobileContainer = 0x7f0a01cf;

  public static final int constraintLayout_shareProfileFrag_headerContainer = 0x7f0a01d0;

  public static final int constraintLayout_shareProfileFrag_parentContainer = 0x7f0a01d1;

  public static final int constraintLayout_shareProfileFrg_copyLink = 0x7f0a01d2;

  public static final int constraintLayout_shareProfileFrg_moreoptions = 0x7f0a01d3;

  public static final int constraintLayout_signInActivity_parent = 0x7f0a01d4;

  public static final int constraintLayout_storiesPref_ageRange = 0x7f0a01d5;

  public static final int constraintLayout_storiesPref_max_distance = 0x7f0a01d6;

  public static final int constraintLayout_userDetailsActivity_parentContainer = 0x7f0a01d7;

  public static final int constraintLayout_userProfileFrag_infoLayout = 0x7f0a01d8;

  public static final int constraintLayout_videoCall_callSearchingLayout_searching = 0x7f0a01d9;

  public static final int constraintLayout_videoCall_noMatchFoundForCall_noMatchFound = 0x7f0a01da;

  /**
   * Position 475 (0x1db); its bottomContainer and chatEndedConatainer siblings follow at 0x1dc and
   * 0x1dd.
   */
  public static final int constraintLayout_watch_N_chat = 0x7f0a01db;

  public static final int constraintLayout_watch_N_chat_bottomContainer = 0x7f0a01dc;

  public static final int constraintLayout_watch_N_chat_chatEndedConatainer = 0x7f0a01dd;

  /**
   * Position 478 (0x1de). The constrintLayout spelling makes this and the next two fields separate
   * identifiers, placed after every constraintLayout_ entry.
   */
  public static final int constrintLayout_UserBlockedFrag_parentContainer = 0x7f0a01de;

  public static final int constrintLayoutparentLanguageSetting_parent = 0x7f0a01df;

  public static final int constrintLayoutparentSettingsFrag_parent = 0x7f0a01e0;

  /**
   * Position 481 (0x1e1); container_share_profile and container_transactions follow at 0x1e2 and
   * 0x1e3.
   */
  public static final int container = 0x7f0a01e1;

  public static final int container_share_profile = 0x7f0a01e2;

  public static final int container_transactions = 0x7f0a01e3;

  public static final int content = 0x7f0a01e4;

  public static final int contentPanel = 0x7f0a01e5;

  /**
   * Position 486 (0x1e6); coordinatorLayout at 0x1e7 is a separate field, and its suffixed forms
   * continue to 0x1f2.
   */
  public static final int coordinator = 0x7f0a01e6;

  public static final int coordinatorLayout = 0x7f0a01e7;

  public static final int coordinatorLayout_aboutYourselfFrag_parent = 0x7f0a01e8;

  public static final int coordinatorLayout_anonMessageFrag_parent = 0x7f0a01e9;

  public static final int coordinatorLayout_chatFragment_parent = 0x7f0a01ea;

  public static final int coordinatorLayout_createFeedParentFrag_parent = 0x7f0a01eb;

  public static final int coordinatorLayout_helpSupportFrag_parentContainer = 0x7f0a01ec;

  public static final int coordinatorLayout_host_mainActivity_parent = 0x7f0a01ed;

  public static final int coordinatorLayout_mainActivity_parent = 0x7f0a01ee;

  public static final int coordinatorLayout_myMessageFrag_parentContainer = 0x7f0a01ef;

  public static final int coordinatorLayout_newFeedFrag_parent = 0x7f0a01f0;

  public static final int coordinatorLayout_userEditProfile_parent = 0x7f0a01f1;

  public static final int coordinatorLayout_userProfileFrag_parentContainer = 0x7f0a01f2;

  /**
   * Position 499 (0x1f3), thirteen values short of 0x200.
   */
  public static final int countryCodePicker_enterPhoneFrag_countryCode = 0x7f0a01f3;

  public static final int country_code_holder_rly = 0x7f0a01f4;

  public static final int country_dialog_lv = 0x7f0a01f5;

  public static final int country_name_tv = 0x7f0a01f6;

  public static final int createFeedsActivity = 0x7f0a01f7;

  public static final int createFeedsActivity_adView = 0x7f0a01f8;

  /**
   * Position 505 (0x1f9). Six crop_image_menu_ fields follow at 0x1fa to 0x1ff.
   */
  public static final int cropImageView = 0x7f0a01f9;

  public static final int crop_image_menu_crop = 0x7f0a01fa;

  public static final int crop_image_menu_flip = 0x7f0a01fb;

  public static final int crop_image_menu_flip_horizontally = 0x7f0a01fc;

  public static final int crop_image_menu_flip_vertically = 0x7f0a01fd;

  public static final int crop_image_menu_rotate_left = 0x7f0a01fe;

  /**
   * Position 511 (0x1ff), decimal 2131362303, the last value below 0x200.
   */
  public static final int crop_image_menu_rotate_right = 0x7f0a01ff;

  /**
   * Position 512 (0x200), decimal 2131362304. The ninth bit of the position turns on here; from
   * this field on, the second byte of the low half is 0x02 or more.
   */
  public static final int custom = 0x7f0a0200;

  public static final int customPanel = 0x7f0a0201;

  public static final int cut = 0x7f0a0202;

  /**
   * Position 515 (0x203). The cv_ prefix is used as written and belongs only to this field and
   * cv_toast_admin_coins at 0x204.
   */
  public static final int cv_joinRoomUser_admin_profile = 0x7f0a0203;

  public static final int cv_toast_admin_coins = 0x7f0a0204;

  /**
   * Position 517 (0x205). light is 0x7f0a03b7, 434 positions later.
   */
  public static final int dark = 0x7f0a0205;

  public static final int date_picker_actions = 0x7f0a0206;

  public static final int decor_content_parent = 0x7f0a0207;

  public static final int default_activity_button = 0x7f0a0208;

  public static final int design_bottom_sheet = 0x7f0a0209;

  public static final int design_menu_item_action_area = 0x7f0a020a;

  public static final int design_menu_item_action_area_stub = 0x7f0a020b;

  public static final int design_menu_item_text = 0x7f0a020c;

  public static final int design_navigation_view = 0x7f0a020d;

  /**
   * Position 526 (0x20e); dialog_btn_earn_more_coins follows at 0x20f, while btn_earn_more_coins
   * is far earlier at 0xb8.
   */
  public static final int dialog_btn_buy_coins = 0x7f0a020e;

  public static final int dialog_btn_earn_more_coins = 0x7f0a020f;

  public static final int dialog_button = 0x7f0a0210;

  public static final int dialog_rly = 0x7f0a0211;

  public static final int dimensions = 0x7f0a0212;

  public static final int direct = 0x7f0a0213;

  public static final int disableHome = 0x7f0a0214;

  public static final int display_always = 0x7f0a0215;

  public static final int dropdown_menu = 0x7f0a0216;

  /**
   * The lat and long fields are adjacent at 0x217 and 0x218; the editTextView_ prefix keeps them
   * apart from the editText_ fields that begin at 0x219.
   */
  public static final int editTextView_locationPopup_lat = 0x7f0a0217;

  public static final int editTextView_locationPopup_long = 0x7f0a0218;

  public static final int editText_chatBottomLayout_messageText = 0x7f0a0219;

  public static final int editText_createIceBreakerFrag_text = 0x7f0a021a;

  public static final int editText_deleteAccountFrag_otherReason = 0x7f0a021b;

  public static final int editText_editUserProfile_bio = 0x7f0a021c;

  public static final int editText_editUserProfile_jobTitle = 0x7f0a021d;

  public static final int editText_editUserProfile_schoolCollege = 0x7f0a021e;

  /**
   * Position 543 (0x21f), last of four editText_editUserProfile_ fields that start at 0x21c.
   */
  public static final int editText_editUserProfile_userName = 0x7f0a021f;

  public static final int editText_enterOtpFrag_otp = 0x7f0a0220;

  public static final int editText_enterPhoneFrag_phone = 0x7f0a0221;

  public static final int editText_feedFeelingsFrag_storiesText = 0x7f0a0222;

  public static final int editText_helpSupportFrag_text = 0x7f0a0223;

  public static final int editText_itemqna_storiesText = 0x7f0a0224;

  public static final int editText_privateReplyFrag_replyText = 0x7f0a0225;

  public static final int editText_reportDialog_reportText = 0x7f0a0226;

  public static final int editText_roomActivity_messageText = 0x7f0a0227;

  public static final int editText_settingsParentFrag_emailId = 0x7f0a0228;

  public static final int editText_settingsParentFrag_phoneNumber = 0x7f0a0229;

  public static final int editText_text_comment = 0x7f0a022a;

  public static final int editText_userDetailsActivity_userName = 0x7f0a022b;

  public static final int editText_watch_N_chat_messageText = 0x7f0a022c;

  public static final int edit_query = 0x7f0a022d;

  /**
   * ellipse_5 and ellipse_6 are 0x22e and 0x22f; the digits in the names do not appear in the
   * values.
   */
  public static final int ellipse_5 = 0x7f0a022e;

  public static final int ellipse_6 = 0x7f0a022f;

  public static final int emojiPopupWindowSkinPopupContainer = 0x7f0a0230;

  public static final int emojiViewDivider = 0x7f0a0231;

  public static final int emojiViewPager = 0x7f0a0232;

  public static final int emojiViewTab = 0x7f0a0233;

  /**
   * Position 564 (0x234). start is 0x7f0a04fc, 712 positions later.
   */
  public static final int end = 0x7f0a0234;

  public static final int end_padder = 0x7f0a0235;

  /**
   * enterAlways, enterAlwaysCollapsed and exitUntilCollapsed take 0x236 to 0x238.
   */
  public static final int enterAlways = 0x7f0a0236;

  public static final int enterAlwaysCollapsed = 0x7f0a0237;

  public static final int exitUntilCollapsed = 0x7f0a0238;

  public static final int expand_activities_button = 0x7f0a0239;

  public static final int expanded_menu = 0x7f0a023a;

  public static final int fade = 0x7f0a023b;

  public static final int fb_comment = 0x7f0a023c;

  /**
   * feed_options_delete and feed_options_report are 0x23d and 0x23e; the inbox_options_ pair with
   * the same endings sits at 0x311 and 0x312, 212 positions later.
   */
  public static final int feed_options_delete = 0x7f0a023d;

  public static final int feed_options_report = 0x7f0a023e;

  public static final int feed_warning = 0x7f0a023f;

  public static final int fg_image = 0x7f0a0240;

  /**
   * fill, fill_horizontal and fill_vertical occupy 0x241 to 0x243, followed by filled at 0x244.
   */
  public static final int fill = 0x7f0a0241;

  public static final int fill_horizontal = 0x7f0a0242;

  public static final int fill_vertical = 0x7f0a0243;

  public static final int filled = 0x7f0a0244;

  public static final int first_line = 0x7f0a0245;

  /**
   * Position 582 (0x246). centerCrop and centerInside are at 0x157 and 0x158, 239 and 238
   * positions earlier.
   */
  public static final int fitCenter = 0x7f0a0246;

  public static final int fitToContents = 0x7f0a0247;

  public static final int fixed = 0x7f0a0248;

  public static final int flag_holder_lly = 0x7f0a0249;

  public static final int flag_imv = 0x7f0a024a;

  /**
   * flex_end and flex_start are 0x24b and 0x24c.
   */
  public static final int flex_end = 0x7f0a024b;

  public static final int flex_start = 0x7f0a024c;

  public static final int floating = 0x7f0a024d;

  public static final int follow_person_image = 0x7f0a024e;

  public static final int follow_user_name = 0x7f0a024f;

  /**
   * Position 592 (0x250); 0x250 = 2 × 256 + 5 × 16 = 592.
   */
  public static final int follower_follow_button = 0x7f0a0250;

  public static final int followers_layout = 0x7f0a0251;

  public static final int following_layout = 0x7f0a0252;

  public static final int forever = 0x7f0a0253;

  public static final int fragment_container_view_tag = 0x7f0a0254;

  /**
   * Position 597 (0x255); four frameLayout_ fields and frameLayoutvideoCallFrag_call_in_progress
   * follow up to 0x25a.
   */
  public static final int frameLayout = 0x7f0a0255;

  public static final int frameLayout_audioCallActivity_parentContainer = 0x7f0a0256;

  public static final int frameLayout_onboardingActivity_container = 0x7f0a0257;

  public static final int frameLayout_parent_audioCall = 0x7f0a0258;

  public static final int frameLayout_phoneVerificationActivity_container = 0x7f0a0259;

  public static final int frameLayoutvideoCallFrag_call_in_progress = 0x7f0a025a;

  public static final int frames_blur_pic = 0x7f0a025b;

  public static final int front = 0x7f0a025c;

  public static final int full_line = 0x7f0a025d;

  /**
   * gd_30, gd_35 and gd_45 are 0x25e, 0x25f and 0x260. The suffixes step by 5 and 10 while the
   * values step by one, so the digits cannot be used to compute an entry.
   */
  public static final int gd_30 = 0x7f0a025e;

  public static final int gd_35 = 0x7f0a025f;

  public static final int gd_45 = 0x7f0a0260;

  /**
   * Position 609 (0x261); gd_end is 0x263, two later, with gd_country_mobile between.
   */
  public static final int gd_begin = 0x7f0a0261;

  public static final int gd_country_mobile = 0x7f0a0262;

  public static final int gd_end = 0x7f0a0263;

  public static final int gd_end_seek = 0x7f0a0264;

  public static final int gd_line_40 = 0x7f0a0265;

  /**
   * Position 614 (0x266); gd_line_ fields continue through gd_line_second at 0x26a.
   */
  public static final int gd_line_begin = 0x7f0a0266;

  public static final int gd_line_first = 0x7f0a0267;

  public static final int gd_line_left = 0x7f0a0268;

  public static final int gd_line_right = 0x7f0a0269;

  public static final int gd_line_second = 0x7f0a026a;

  public static final int gd_middle = 0x7f0a026b;

  public static final int gd_middle_bt = 0x7f0a026c;

  public static final int gd_middle_gender = 0x7f0a026d;

  public static final int gd_middle_voice_story = 0x7f0a026e;

  /**
   * Position 623 (0x26f), decimal 2131362415.
   */
  public static final int gd_one_time_purchase = 0x7f0a026f;

  public static final int gd_start_seek = 0x7f0a0270;

  public static final int gd_transactions_middle = 0x7f0a0271;

  public static final int ghost_view = 0x7f0a0272;

  public static final int ghost_view_holder = 0x7f0a0273;

  public static final int glide_custom_view_target_tag = 0x7f0a0274;

  /**
   * Position 629 (0x275). invisible is 0x7f0a0319 and visible 0x7f0a073e; these three words hold
   * positions 629, 793 and 1854 with no pattern between them.
   */
  public static final int gone = 0x7f0a0275;

  public static final int group_divider = 0x7f0a0276;

  public static final int groups = 0x7f0a0277;

  /**
   * Position 632 (0x278); guideline_profile_image and guideline_speakerAction_1 follow at 0x279
   * and 0x27a.
   */
  public static final int guideline = 0x7f0a0278;

  public static final int guideline_profile_image = 0x7f0a0279;

  public static final int guideline_speakerAction_1 = 0x7f0a027a;

  public static final int half_line_left = 0x7f0a027b;

  public static final int half_line_right = 0x7f0a027c;

  public static final int hardware = 0x7f0a027d;

  /**
   * Position 638 (0x27e). The trailing 2 is only part of the name.
   */
  public static final int helpSupportFrag2 = 0x7f0a027e;

  public static final int hideable = 0x7f0a027f;

  public static final int home = 0x7f0a0280;

  public static final int homeAsUp = 0x7f0a0281;

  /**
   * icon, icon_group and icon_only occupy 0x282 to 0x284.
   */
  public static final int icon = 0x7f0a0282;

  public static final int icon_group = 0x7f0a0283;

  public static final int icon_only = 0x7f0a0284;

  public static final int ifRoom = 0x7f0a0285;

  /**
   * Position 646 (0x286), decimal 2131362438. The capitalised ImageView_image near the top,
   * 0x7f0a0008, is a different field.
   */
  public static final int image = 0x7f0a0286;

  public static final int imageViewCoin = 0x7f0a0287;

  public static final int imageViewLocation = 0x7f0a0288;

  public static final int imageView_QuestionFrag_back = 0x7f0a0289;

  public static final int imageView_UserBlockedFrag_imag = 0x7f0a028a;

  public static final int imageView_VoiceRecording_close = 0x7f0a028b;

  public static final int imageView_accountDownDialog_close = 0x7f0a028c;

  /**
   * Five imageView_audioCallFrag_ fields, chat, giftCoins, mute, report and speaker, occupy 0x28d
   * to 0x291. The imageView_videoCallFrag_ fields with the same five endings run 0x2f8 to 0x2fc in
   * the same order, so each video value is its audio match plus 107; for mute, 0x28f + 107 =
   * 0x2fa.
   */
  public static final int imageView_audioCallFrag_chat = 0x7f0a028d;

  public static final int imageView_audioCallFrag_giftCoins = 0x7f0a028e;

  public static final int imageView_audioCallFrag_mute = 0x7f0a028f;

  public static final int imageView_audioCallFrag_report = 0x7f0a0290;

  public static final int imageView_audioCallFrag_speaker = 0x7f0a0291;

  public static final int imageView_audioCallaudioCallSearchFrag_back = 0x7f0a0292;

  /**
   * Seven billingActivity images run 0x293 to 0x299, so imageN = image1 + (N − 1); image4 is 0x293
   * + 3 = 0x296.
   */
  public static final int imageView_billingActivity_image1 = 0x7f0a0293;

  public static final int imageView_billingActivity_image2 = 0x7f0a0294;

  public static final int imageView_billingActivity_image3 = 0x7f0a0295;

  public static final int imageView_billingActivity_image4 = 0x7f0a0296;

  public static final int imageView_billingActivity_image5 = 0x7f0a0297;

  public static final int imageView_billingActivity_image6 = 0x7f0a0298;

  public static final int imageView_billingActivity_image7 = 0x7f0a0299;

  public static final int imageView_buyPremiumPopup_header = 0x7f0a029a;

  /**
   * Position 667 (0x29b). Each screen's back image is its own entry;
   * imageView_commentsActivity_back, for instance, is 0x2a6, eleven positions later.
   */
  public static final int imageView_chatFrag_back = 0x7f0a029b;

  public static final int imageView_chatFrag_closeIcebreakers = 0x7f0a029c;

  public static final int imageView_chatFrag_heart = 0x7f0a029d;

  public static final int imageView_chatFrag_icebreakers = 0x7f0a029e;

  public static final int imageView_chatFrag_sendMessage = 0x7f0a029f;

  public static final int imageView_chatFrag_userProfileImage = 0x7f0a02a0;

  public static final int imageView_chatFragment_emoji = 0x7f0a02a1;

  public static final int imageView_chatNowEmptyView_header = 0x7f0a02a2;

  public static final int imageView_chatParentFrag_tips = 0x7f0a02a3;

  public static final int imageView_chatRecyclerViewmessageonly_profileImage = 0x7f0a02a4;

  public static final int imageView_chatRecyclerViewmessageonly_reportImage = 0x7f0a02a5;

  public static final int imageView_commentsActivity_back = 0x7f0a02a6;

  public static final int imageView_comments_emoji = 0x7f0a02a7;

  public static final int imageView_connectRequestActivity_back = 0x7f0a02a8;

  public static final int imageView_createFeedParentFrag_back = 0x7f0a02a9;

  public static final int imageView_createIceBreakerFrag_back = 0x7f0a02aa;

  public static final int imageView_deleteAccountConfirmFrag_back = 0x7f0a02ab;

  public static final int imageView_deleteAccountFrag_back = 0x7f0a02ac;

  public static final int imageView_deleteConfirmFrag_headerLogo = 0x7f0a02ad;

  public static final int imageView_editProfileRecyclerImage_image = 0x7f0a02ae;

  public static final int imageView_enterOtpFrag_back = 0x7f0a02af;

  public static final int imageView_enterPhoneFrag_back = 0x7f0a02b0;

  /**
   * Position 689 (0x2b1); the feedRecyclerBottom like and shareother fields follow at 0x2b2 and
   * 0x2b3.
   */
  public static final int imageView_feedRecyclerBottom_comment = 0x7f0a02b1;

  public static final int imageView_feedRecyclerBottom_like = 0x7f0a02b2;

  public static final int imageView_feedRecyclerBottom_shareother = 0x7f0a02b3;

  public static final int imageView_feedRecyclerCenter_profileImage = 0x7f0a02b4;

  public static final int imageView_feedRecyclerTop_more = 0x7f0a02b5;

  public static final int imageView_feedRecyclerTop_profileImage = 0x7f0a02b6;

  public static final int imageView_feedsEmptyView = 0x7f0a02b7;

  public static final int imageView_followActivity_back = 0x7f0a02b8;

  public static final int imageView_friendsEmptyView_header = 0x7f0a02b9;

  public static final int imageView_friendsRecyclerItem_profileImage = 0x7f0a02ba;

  /**
   * Position 699 (0x2bb), decimal 2131362491.
   */
  public static final int imageView_fullScreen_dialog_loader = 0x7f0a02bb;

  public static final int imageView_helpSupportFrag_back = 0x7f0a02bc;

  public static final int imageView_imageRevealMessageLayout_profileImage = 0x7f0a02bd;

  public static final int imageView_imageTopicToDiscussLayout_profileImage = 0x7f0a02be;

  public static final int imageView_inboxRecyclerView_reportImage = 0x7f0a02bf;

  public static final int imageView_inboxrecyclerView_profileImage = 0x7f0a02c0;

  public static final int imageView_inboxrecycler_hashTagcolor = 0x7f0a02c1;

  public static final int imageView_itemBookmarkIcebreakers_remove = 0x7f0a02c2;

  public static final int imageView_languageSettings_back = 0x7f0a02c3;

  public static final int imageView_messageHeaderLayout_profileImage = 0x7f0a02c4;

  public static final int imageView_messageOtherLayout_play = 0x7f0a02c5;

  public static final int imageView_messageRecycler_profileImage = 0x7f0a02c6;

  /**
   * Position 711 (0x2c7); play and status for the same self layout follow at 0x2c8 and 0x2c9.
   */
  public static final int imageView_messageSelfLayout_bookmark = 0x7f0a02c7;

  public static final int imageView_messageSelfLayout_play = 0x7f0a02c8;

  public static final int imageView_messageSelfLayout_status = 0x7f0a02c9;

  public static final int imageView_myMessageEmptyView_emptyImage = 0x7f0a02ca;

  public static final int imageView_myMessageFrag_back = 0x7f0a02cb;

  public static final int imageView_notificationActivity_back = 0x7f0a02cc;

  public static final int imageView_notification_settings = 0x7f0a02cd;

  public static final int imageView_popupIntro_icon = 0x7f0a02ce;

  public static final int imageView_postDownDialogTop_profileImage = 0x7f0a02cf;

  public static final int imageView_postDownDialog_close = 0x7f0a02d0;

  public static final int imageView_privateReplyFrag_back = 0x7f0a02d1;

  public static final int imageView_privateReplyFrag_profileImage = 0x7f0a02d2;

  public static final int imageView_profileHeaderRecyclerView_createpost = 0x7f0a02d3;

  /**
   * imageView_profileViewPager and its _lock partner are 0x2d4 and 0x2d5;
   * imageView_userprofileViewPager, with a lower-case p, is a separate field at 0x2f7.
   */
  public static final int imageView_profileViewPager = 0x7f0a02d4;

  public static final int imageView_profileViewPager_lock = 0x7f0a02d5;

  public static final int imageView_qnaUserDetailFrag_back = 0x7f0a02d6;

  public static final int imageView_qnaUserDetailFrag_report = 0x7f0a02d7;

  public static final int imageView_qnaUserDetailFrag_shareProfile = 0x7f0a02d8;

  public static final int imageView_roomActivity_emoji = 0x7f0a02d9;

  public static final int imageView_roomActivity_sendMessage = 0x7f0a02da;

  public static final int imageView_roomEmptyView = 0x7f0a02db;

  public static final int imageView_searchActivity_clear = 0x7f0a02dc;

  public static final int imageView_searchFrag_back = 0x7f0a02dd;

  /**
   * Position 734 (0x2de), first of five imageView_settingsParentFrag fields that reach 0x2e2.
   */
  public static final int imageView_settingsParentFrag_back = 0x7f0a02de;

  public static final int imageView_settingsParentFrag_rateUsContainer = 0x7f0a02df;

  public static final int imageView_settingsParentFrag_verifiedPhoneNumber = 0x7f0a02e0;

  public static final int imageView_settingsParentFrag_verifiedemail = 0x7f0a02e1;

  public static final int imageView_settingsParentFragmoreOptions = 0x7f0a02e2;

  public static final int imageView_shareBottomSheet_facebook = 0x7f0a02e3;

  public static final int imageView_shareBottomSheet_instagram = 0x7f0a02e4;

  public static final int imageView_shareBottomSheet_messenger = 0x7f0a02e5;

  public static final int imageView_shareBottomSheet_twitter = 0x7f0a02e6;

  public static final int imageView_shareBottomSheet_whatsapp = 0x7f0a02e7;

  public static final int imageView_shareProfileFrag_back = 0x7f0a02e8;

  public static final int imageView_shareProfileFrag_copyImage = 0x7f0a02e9;

  public static final int imageView_shareProfileFrag_moreOption = 0x7f0a02ea;

  public static final int imageView_shareProfileFrag_profileImage = 0x7f0a02eb;

  public static final int imageView_signindynamicfrag_background = 0x7f0a02ec;

  public static final int imageView_signindynamicfrag_text = 0x7f0a02ed;

  public static final int imageView_splashActivty_header = 0x7f0a02ee;

  /**
   * Position 751 (0x2ef); storiesPref female and male follow at 0x2f0 and 0x2f1.
   */
  public static final int imageView_storiesPref_back = 0x7f0a02ef;

  public static final int imageView_storiesPref_female = 0x7f0a02f0;

  public static final int imageView_storiesPref_male = 0x7f0a02f1;

  public static final int imageView_userDetailsActivity_camera = 0x7f0a02f2;

  public static final int imageView_userDetailsActivity_userImage = 0x7f0a02f3;

  public static final int imageView_userEditProfile_back = 0x7f0a02f4;

  public static final int imageView_userProfileFrag_settings = 0x7f0a02f5;

  public static final int imageView_userProfileFrag_shareProfile = 0x7f0a02f6;

  public static final int imageView_userprofileViewPager = 0x7f0a02f7;

  /**
   * Start of the videoCallFrag image fields at 0x2f8; the audioCallFrag fields with matching
   * endings are exactly 107 lower.
   */
  public static final int imageView_videoCallFrag_chat = 0x7f0a02f8;

  public static final int imageView_videoCallFrag_giftCoins = 0x7f0a02f9;

  public static final int imageView_videoCallFrag_mute = 0x7f0a02fa;

  public static final int imageView_videoCallFrag_report = 0x7f0a02fb;

  public static final int imageView_videoCallFrag_speaker = 0x7f0a02fc;

  public static final int imageView_videoCallSearchFrag_back = 0x7f0a02fd;

  public static final int imageView_videoCall_icon = 0x7f0a02fe;

  /**
   * Position 767 (0x2ff), decimal 2131362559, the last value below 0x300.
   */
  public static final int imageView_watch_N_chat_emoji = 0x7f0a02ff;

  /**
   * Position 768 (0x300), decimal 2131362560; the second byte of the low half moves from 0x02 to
   * 0x03 here.
   */
  public static final int imageView_watch_N_chat_sendMessage = 0x7f0a0300;

  public static final int imageView_watch_and_chat_back = 0x7f0a0301;

  public static final int imageView_watch_and_chat_watching = 0x7f0a0302;

  /**
   * Position 771 (0x303), first of the image_ fields that run to image_notification at 0x30a.
   */
  public static final int image_accountDownDialog_user = 0x7f0a0303;

  public static final int image_audio_call_user = 0x7f0a0304;

  public static final int image_background_host_chat = 0x7f0a0305;

  public static final int image_comment = 0x7f0a0306;

  /**
   * image_female and image_male are 0x307 and 0x308; iv_female and iv_male, later, are 0x33a and
   * 0x343 and are not adjacent.
   */
  public static final int image_female = 0x7f0a0307;

  public static final int image_male = 0x7f0a0308;

  public static final int image_no_notifications = 0x7f0a0309;

  public static final int image_notification = 0x7f0a030a;

  public static final int imagevIew_feedNewFrag_preference = 0x7f0a030b;

  /**
   * Position 780 (0x30c). Spelled imageview with a lower-case v, so it is not among the imageView_
   * fields, which ended at 0x302.
   */
  public static final int imageview_billingActivity_back = 0x7f0a030c;

  public static final int imageview_connectRequestActivity_profileImage = 0x7f0a030d;

  public static final int imageview_notification_profileImage = 0x7f0a030e;

  public static final int imageview_qnaUserDetailFrag_chat = 0x7f0a030f;

  public static final int imageview_qnaUserDetailFrag_nxt = 0x7f0a0310;

  public static final int inbox_options_delete = 0x7f0a0311;

  public static final int inbox_options_report = 0x7f0a0312;

  public static final int include_failed_to_connect = 0x7f0a0313;

  /**
   * Position 788 (0x314); incoming_image_audio_call_user and incoming_tv_user_name follow at 0x315
   * and 0x316.
   */
  public static final int incoming_call = 0x7f0a0314;

  public static final int incoming_image_audio_call_user = 0x7f0a0315;

  public static final int incoming_tv_user_name = 0x7f0a0316;

  public static final int info = 0x7f0a0317;

  public static final int inline = 0x7f0a0318;

  public static final int invisible = 0x7f0a0319;

  public static final int italic = 0x7f0a031a;

  public static final int item_country_rly = 0x7f0a031b;

  /**
   * Position 796 (0x31c), decimal 2131362588.
   */
  public static final int item_touch_helper_previous_elevation = 0x7f0a031c;

  /**
   * iv_100, iv_1000, iv_200 and iv_500 take 0x31d to 0x320 in that order, so ranking them by value
   * gives 100, 1000, 200, 500. The amount in the name says nothing about the number.
   */
  public static final int iv_100 = 0x7f0a031d;

  public static final int iv_1000 = 0x7f0a031e;

  public static final int iv_200 = 0x7f0a031f;

  public static final int iv_500 = 0x7f0a0320;

  public static final int iv_add_co_speaker = 0x7f0a0321;

  public static final int iv_add_speaker = 0x7f0a0322;

  public static final int iv_attachment_type = 0x7f0a0323;

  public static final int iv_background = 0x7f0a0324;

  public static final int iv_chat_options = 0x7f0a0325;

  public static final int iv_checked = 0x7f0a0326;

  /**
   * Position 807 (0x327); iv_coin_one_time and iv_coin_sub follow at 0x328 and 0x329.
   */
  public static final int iv_coin = 0x7f0a0327;

  public static final int iv_coin_one_time = 0x7f0a0328;

  public static final int iv_coin_sub = 0x7f0a0329;

  /**
   * iv_coin_sub_1 to iv_coin_sub_5 are 0x32a to 0x32e, each one step above the last from
   * iv_coin_sub at 0x329, so iv_coin_sub + N gives iv_coin_sub_N for N from 1 to 5.
   */
  public static final int iv_coin_sub_1 = 0x7f0a032a;

  public static final int iv_coin_sub_2 = 0x7f0a032b;

  public static final int iv_coin_sub_3 = 0x7f0a032c;

  public static final int iv_coin_sub_4 = 0x7f0a032d;

  public static final int iv_coin_sub_5 = 0x7f0a032e;

  public static final int iv_coins = 0x7f0a032f;

  public static final int iv_coins_per_chat = 0x7f0a0330;

  public static final int iv_coins_redeem = 0x7f0a0331;

  public static final int iv_coins_sub = 0x7f0a0332;

  /**
   * Position 819 (0x333); the _videoCallFrag1 and _videoCallFrag2 variants follow at 0x334 and
   * 0x335.
   */
  public static final int iv_connecting_img = 0x7f0a0333;

  public static final int iv_connecting_img_videoCallFrag1 = 0x7f0a0334;

  public static final int iv_connecting_img_videoCallFrag2 = 0x7f0a0335;

  public static final int iv_down_arrow_audio = 0x7f0a0336;

  public static final int iv_down_arrow_video = 0x7f0a0337;

  public static final int iv_empty_transactions = 0x7f0a0338;

  public static final int iv_exit = 0x7f0a0339;

  public static final int iv_female = 0x7f0a033a;

  public static final int iv_female_icon = 0x7f0a033b;

  public static final int iv_filter_image = 0x7f0a033c;

  public static final int iv_gift = 0x7f0a033d;

  public static final int iv_giftCoins_coins = 0x7f0a033e;

  /**
   * Position 831 (0x33f); iv_joinRoomUser_mic follows at 0x340.
   */
  public static final int iv_joinRoomUser_admin = 0x7f0a033f;

  public static final int iv_joinRoomUser_mic = 0x7f0a0340;

  public static final int iv_leave = 0x7f0a0341;

  public static final int iv_main_image = 0x7f0a0342;

  public static final int iv_male = 0x7f0a0343;

  public static final int iv_male_icon = 0x7f0a0344;

  public static final int iv_message_WnC_layout_other = 0x7f0a0345;

  public static final int iv_message_WnC_layout_self = 0x7f0a0346;

  public static final int iv_missed_call = 0x7f0a0347;

  public static final int iv_other_coins = 0x7f0a0348;

  public static final int iv_other_image = 0x7f0a0349;

  public static final int iv_palace = 0x7f0a034a;

  public static final int iv_play_button = 0x7f0a034b;

  /**
   * Position 844 (0x34c); iv_received_gift_coins, a separate spelling, is 0x34d.
   */
  public static final int iv_receivedGiftToast_coins = 0x7f0a034c;

  public static final int iv_received_gift_coins = 0x7f0a034d;

  public static final int iv_replay = 0x7f0a034e;

  public static final int iv_ring = 0x7f0a034f;

  public static final int iv_roomActivity_back = 0x7f0a0350;

  public static final int iv_roomList_adminProfilePic = 0x7f0a0351;

  public static final int iv_roomList_outline = 0x7f0a0352;

  public static final int iv_rose = 0x7f0a0353;

  public static final int iv_save_image = 0x7f0a0354;

  public static final int iv_scheduleCall_close = 0x7f0a0355;

  public static final int iv_select = 0x7f0a0356;

  public static final int iv_self_coins = 0x7f0a0357;

  public static final int iv_self_image = 0x7f0a0358;

  /**
   * Position 857 (0x359); iv_selfie_pic, iv_selfie_post and iv_selfie_post_comment follow to
   * 0x35c.
   */
  public static final int iv_selfie_image = 0x7f0a0359;

  public static final int iv_selfie_pic = 0x7f0a035a;

  public static final int iv_selfie_post = 0x7f0a035b;

  public static final int iv_selfie_post_comment = 0x7f0a035c;

  public static final int iv_send_image = 0x7f0a035d;

  public static final int iv_speakerAction_ProfilePic = 0x7f0a035e;

  public static final int iv_speakerAction_report = 0x7f0a035f;

  public static final int iv_teddy = 0x7f0a0360;

  public static final int iv_thumbnail_completed = 0x7f0a0361;

  public static final int iv_under_maintenance = 0x7f0a0362;

  public static final int iv_video_room_list_bg = 0x7f0a0363;

  public static final int iv_video_screen = 0x7f0a0364;

  public static final int iv_view_image = 0x7f0a0365;

  /**
   * The three userImg fields are 0x366 to 0x368, so iv_watchItem_userImg_N = 0x7f0a0365 + N for N
   * from 1 to 3.
   */
  public static final int iv_watchItem_userImg_1 = 0x7f0a0366;

  public static final int iv_watchItem_userImg_2 = 0x7f0a0367;

  public static final int iv_watchItem_userImg_3 = 0x7f0a0368;

  public static final int iv_watch_and_chat_copylink = 0x7f0a0369;

  public static final int iv_watch_and_chat_faceBook = 0x7f0a036a;

  public static final int iv_watch_and_chat_messenger = 0x7f0a036b;

  public static final int iv_watch_and_chat_whatsapp = 0x7f0a036c;

  public static final int iv_watch_n_chat_changes_orientation = 0x7f0a036d;

  /**
   * Position 878 (0x36e); the ivf_ prefix stands as written.
   */
  public static final int ivf_tick = 0x7f0a036e;

  public static final int labeled = 0x7f0a036f;

  /**
   * large and largeLabel are 0x370 and 0x371; small and smallLabel are 0x4e9 and 0x4ea, 377
   * positions later, with the same one-step gap inside each pair.
   */
  public static final int large = 0x7f0a0370;

  public static final int largeLabel = 0x7f0a0371;

  public static final int layout_alertFrag_ = 0x7f0a0372;

  public static final int layout_audio_track = 0x7f0a0373;

  /**
   * The layout_btn_ amounts repeat the iv_ pattern: 100, 1000, 200 and 500 at 0x374 to 0x377,
   * ordered by the text of the suffix.
   */
  public static final int layout_btn_100 = 0x7f0a0374;

  public static final int layout_btn_1000 = 0x7f0a0375;

  public static final int layout_btn_200 = 0x7f0a0376;

  public static final int layout_btn_500 = 0x7f0a0377;

  public static final int layout_btn_post = 0x7f0a0378;

  public static final int layout_buttons = 0x7f0a0379;

  public static final int layout_call_in_progress = 0x7f0a037a;

  public static final int layout_chatNow_filterGender = 0x7f0a037b;

  public static final int layout_chtNow_chatType = 0x7f0a037c;

  public static final int layout_comment_post = 0x7f0a037d;

  public static final int layout_connecting = 0x7f0a037e;

  public static final int layout_did_you_know = 0x7f0a037f;

  /**
   * Position 896 (0x380); the _video variant is one above layout_did_you_know at 0x37f.
   */
  public static final int layout_did_you_know_video = 0x7f0a0380;

  public static final int layout_empty_audience = 0x7f0a0381;

  public static final int layout_empty_audience_countDown = 0x7f0a0382;

  public static final int layout_empty_followers = 0x7f0a0383;

  public static final int layout_empty_notifications = 0x7f0a0384;

  public static final int layout_empty_transactions = 0x7f0a0385;

  public static final int layout_failed_to_connect = 0x7f0a0386;

  public static final int layout_feelings = 0x7f0a0387;

  /**
   * layout_female and layout_female_check are 0x388 and 0x389; layout_male and layout_male_check
   * are 0x390 and 0x391, so each check field is its base plus one and the male pair is eight above
   * the female pair.
   */
  public static final int layout_female = 0x7f0a0388;

  public static final int layout_female_check = 0x7f0a0389;

  public static final int layout_filter = 0x7f0a038a;

  public static final int layout_fragment = 0x7f0a038b;

  public static final int layout_gCash = 0x7f0a038c;

  public static final int layout_gender = 0x7f0a038d;

  public static final int layout_input = 0x7f0a038e;

  public static final int layout_inviteSpeaker_loader = 0x7f0a038f;

  public static final int layout_male = 0x7f0a0390;

  public static final int layout_male_check = 0x7f0a0391;

  /**
   * Position 914 (0x392); three more layout_my_coins_ variants follow to 0x395.
   */
  public static final int layout_my_coins = 0x7f0a0392;

  public static final int layout_my_coins_feeds = 0x7f0a0393;

  public static final int layout_my_coins_feeds_room = 0x7f0a0394;

  public static final int layout_my_coins_reword = 0x7f0a0395;

  public static final int layout_one_time_purchase = 0x7f0a0396;

  public static final int layout_options_choices = 0x7f0a0397;

  public static final int layout_over_sw_button = 0x7f0a0398;

  public static final int layout_pending_screen = 0x7f0a0399;

  public static final int layout_per_coin = 0x7f0a039a;

  public static final int layout_play_store = 0x7f0a039b;

  public static final int layout_questions = 0x7f0a039c;

  public static final int layout_razor_pay = 0x7f0a039d;

  public static final int layout_reply_box = 0x7f0a039e;

  public static final int layout_reset = 0x7f0a039f;

  /**
   * Position 928 (0x3a0). The trailing underscore makes this a name of its own, distinct from
   * layout_roomActivity_share at 0x3a1 and layout_roomActivity_status at 0x3a2.
   */
  public static final int layout_roomActivity_ = 0x7f0a03a0;

  public static final int layout_roomActivity_share = 0x7f0a03a1;

  public static final int layout_roomActivity_status = 0x7f0a03a2;

  public static final int layout_roomList = 0x7f0a03a3;

  public static final int layout_roomList_user = 0x7f0a03a4;

  public static final int layout_roomList_user1 = 0x7f0a03a5;

  public static final int layout_room_loader = 0x7f0a03a6;

  public static final int layout_schedule = 0x7f0a03a7;

  public static final int layout_selfie = 0x7f0a03a8;

  public static final int layout_shareBottomSheet_more_options = 0x7f0a03a9;

  public static final int layout_speakerAction = 0x7f0a03aa;

  public static final int layout_toast_coins = 0x7f0a03ab;

  public static final int layout_toast_message = 0x7f0a03ac;

  public static final int layout_under_maintenance = 0x7f0a03ad;

  /**
   * Position 942 (0x3ae), decimal 2131362734.
   */
  public static final int layout_user_view = 0x7f0a03ae;

  public static final int layout_videoCallFrag_call_in_progress = 0x7f0a03af;

  public static final int layout_videoCallFrag_connecting = 0x7f0a03b0;

  public static final int layout_videoCall_Search_parent = 0x7f0a03b1;

  public static final int layout_videoCall_calling_parent = 0x7f0a03b2;

  public static final int layout_video_room_list_author = 0x7f0a03b3;

  public static final int layout_warning_message = 0x7f0a03b4;

  /**
   * Position 949 (0x3b5). right is 0x7f0a049e, 233 positions on.
   */
  public static final int left = 0x7f0a03b5;

  public static final int left_overlay = 0x7f0a03b6;

  public static final int light = 0x7f0a03b7;

  /**
   * Position 952 (0x3b8); line3 follows at 0x3b9, so the digits in these names do not match their
   * distance from each other.
   */
  public static final int line1 = 0x7f0a03b8;

  public static final int line3 = 0x7f0a03b9;

  public static final int line_country_code = 0x7f0a03ba;

  public static final int line_mobile_no = 0x7f0a03bb;

  public static final int line_name = 0x7f0a03bc;

  public static final int line_view = 0x7f0a03bd;

  /**
   * Position 958 (0x3be), placed before the linearLayout_ fields that run to 0x3e1.
   */
  public static final int linearLayout2 = 0x7f0a03be;

  public static final int linearLayout_aboutYourselfBottomSheet_parent = 0x7f0a03bf;

  public static final int linearLayout_anonMessageFrag_header = 0x7f0a03c0;

  public static final int linearLayout_anonMessageFrag_serachContainer = 0x7f0a03c1;

  public static final int linearLayout_chatCount = 0x7f0a03c2;

  public static final int linearLayout_chatProfileFrag_followCount = 0x7f0a03c3;

  public static final int linearLayout_chatProfileFrag_jobContainer = 0x7f0a03c4;

  public static final int linearLayout_chatProfileFrag_likeOrHeartCount = 0x7f0a03c5;

  public static final int linearLayout_chatProfileFrag_reportContainer = 0x7f0a03c6;

  public static final int linearLayout_chatProfileFrag_schoolCollegeContainer = 0x7f0a03c7;

  public static final int linearLayout_chatRecyclerViewmessageonly_replyContainer = 0x7f0a03c8;

  public static final int linearLayout_feedLoadingLayout_parent = 0x7f0a03c9;

  public static final int linearLayout_feedRecyclerBottom_replyContainer = 0x7f0a03ca;

  /**
   * Position 971 (0x3cb). linearLayout_videoCall_freeCallsOverPremium_parent, with the same tail,
   * is 0x3de, 19 positions later.
   */
  public static final int linearLayout_freeCallsOverPremium_parent = 0x7f0a03cb;

  public static final int linearLayout_freeCallsOver_parent = 0x7f0a03cc;

  public static final int linearLayout_inboxrecyclerview_container = 0x7f0a03cd;

  public static final int linearLayout_item_qna_userDetailsContainer = 0x7f0a03ce;

  public static final int linearLayout_messagesRecyclerLayout_container = 0x7f0a03cf;

  public static final int linearLayout_postDownDialog_feeling_headerContainer = 0x7f0a03d0;

  public static final int linearLayout_profileHeaderRecyclerView_jobContainer = 0x7f0a03d1;

  public static final int linearLayout_profileHeaderRecyclerView_likeOrHeartCount = 0x7f0a03d2;

  public static final int linearLayout_profileHeaderRecyclerView_premiumContainer = 0x7f0a03d3;

  public static final int linearLayout_profileHeaderRecyclerView_schoolCollegeContainer = 0x7f0a03d4;

  public static final int linearLayout_qnaUserDetailFrag_jobContainer = 0x7f0a03d5;

  public static final int linearLayout_qnaUserDetailFrag_locationContainer = 0x7f0a03d6;

  public static final int linearLayout_qnaUserDetailFrag_premium_member = 0x7f0a03d7;

  public static final int linearLayout_qnaUserDetailFrag_schoolCollegeContainer = 0x7f0a03d8;

  public static final int linearLayout_qnaUserDetailFrag_userDetailsContainer = 0x7f0a03d9;

  public static final int linearLayout_roomLoadingLayout_parent = 0x7f0a03da;

  public static final int linearLayout_storiesPref_or = 0x7f0a03db;

  public static final int linearLayout_transactionLoadingLayout_parent = 0x7f0a03dc;

  public static final int linearLayout_userProfileFrag_userDetailsContainer = 0x7f0a03dd;

  public static final int linearLayout_videoCall_freeCallsOverPremium_parent = 0x7f0a03de;

  public static final int linearLayout_videoCall_freeCallsOver_parent = 0x7f0a03df;

  public static final int linearLayout_watchLoadingLayout_parent = 0x7f0a03e0;

  public static final int linearLayout_watch_and_chat_parent = 0x7f0a03e1;

  public static final int linear_layout_philosophy = 0x7f0a03e2;

  /**
   * Position 995 (0x3e3). tabMode, with the same Mode ending, is 0x51c, 313 positions later.
   */
  public static final int listMode = 0x7f0a03e3;

  public static final int list_item = 0x7f0a03e4;

  public static final int ll_loader = 0x7f0a03e5;

  public static final int lottieAnimationView = 0x7f0a03e6;

  public static final int lottieAnimationView_joinUse = 0x7f0a03e7;

  public static final int lottieAnimationView_onBoardingComplete_animation = 0x7f0a03e8;

  public static final int lottieAnimation_audioCallSearchFrag_animationView = 0x7f0a03e9;

  public static final int lottieAnimation_searchFrag_animationView = 0x7f0a03ea;

  public static final int lottie_animation = 0x7f0a03eb;

  public static final int lottie_arrow = 0x7f0a03ec;

  public static final int lottie_comments_loader = 0x7f0a03ed;

  public static final int lottie_connecting_call = 0x7f0a03ee;

  public static final int lottie_feedNewFrag_loader = 0x7f0a03ef;

  public static final int lottie_feedRecyclerBottom_like = 0x7f0a03f0;

  public static final int lottie_layer_name = 0x7f0a03f1;

  public static final int lottie_myMessageFrag_loader = 0x7f0a03f2;

  public static final int lottie_roomFrag_loader = 0x7f0a03f3;

  public static final int lottie_toggle = 0x7f0a03f4;

  public static final int lottie_watchFrag_loader = 0x7f0a03f5;

  public static final int lv_empty_audience = 0x7f0a03f6;

  public static final int lv_empty_audienceCountDown = 0x7f0a03f7;

  public static final int lv_room_loader = 0x7f0a03f8;

  /**
   * Position 1017 (0x3f9), six steps short of 0x3ff.
   */
  public static final int mainActivity_bottomNavigation_navigation = 0x7f0a03f9;

  public static final int main_navigation = 0x7f0a03fa;

  public static final int masked = 0x7f0a03fb;

  public static final int media_actions = 0x7f0a03fc;

  public static final int message = 0x7f0a03fd;

  public static final int messenger_send_button = 0x7f0a03fe;

  /**
   * Position 1023 (0x3ff), decimal 2131362815, the last value below 0x400.
   */
  public static final int middle = 0x7f0a03ff;

  /**
   * Position 1024 (0x400), decimal 2131362816, the first position that needs eleven bits.
   */
  public static final int mini = 0x7f0a0400;

  public static final int mixed = 0x7f0a0401;

  /**
   * Position 1026 (0x402); five more month_ fields follow through month_title at 0x407.
   */
  public static final int month_grid = 0x7f0a0402;

  public static final int month_navigation_bar = 0x7f0a0403;

  public static final int month_navigation_fragment_toggle = 0x7f0a0404;

  public static final int month_navigation_next = 0x7f0a0405;

  public static final int month_navigation_previous = 0x7f0a0406;

  public static final int month_title = 0x7f0a0407;

  /**
   * Twenty mtrl_ fields run from here, 0x408 to 0x41b, positions 1032 to 1051.
   */
  public static final int mtrl_calendar_day_selector_frame = 0x7f0a0408;

  public static final int mtrl_calendar_days_of_week = 0x7f0a0409;

  public static final int mtrl_calendar_frame = 0x7f0a040a;

  public static final int mtrl_calendar_main_pane = 0x7f0a040b;

  public static final int mtrl_calendar_months = 0x7f0a040c;

  public static final int mtrl_calendar_selection_frame = 0x7f0a040d;

  public static final int mtrl_calendar_text_input_frame = 0x7f0a040e;

  public static final int mtrl_calendar_year_selector_frame = 0x7f0a040f;

  public static final int mtrl_card_checked_layer_id = 0x7f0a0410;

  public static final int mtrl_child_content_container = 0x7f0a0411;

  public static final int mtrl_internal_children_alpha_tag = 0x7f0a0412;

  public static final int mtrl_picker_fullscreen = 0x7f0a0413;

  public static final int mtrl_picker_header = 0x7f0a0414;

  public static final int mtrl_picker_header_selection_text = 0x7f0a0415;

  public static final int mtrl_picker_header_title_and_selection = 0x7f0a0416;

  public static final int mtrl_picker_header_toggle = 0x7f0a0417;

  public static final int mtrl_picker_text_input_date = 0x7f0a0418;

  public static final int mtrl_picker_text_input_range_end = 0x7f0a0419;

  public static final int mtrl_picker_text_input_range_start = 0x7f0a041a;

  public static final int mtrl_picker_title_text = 0x7f0a041b;

  /**
   * Position 1052 (0x41c), decimal 2131362844.
   */
  public static final int multiply = 0x7f0a041c;

  public static final int music_loading = 0x7f0a041d;

  /**
   * Position 1054 (0x41e). nav_host_alert is 0x423, five later, but no fixed offset holds across
   * the set: nav_watch and nav_host_watch are 0x434 and 0x42f, the host field lower.
   */
  public static final int nav_alert = 0x7f0a041e;

  public static final int nav_anon = 0x7f0a041f;

  public static final int nav_chats = 0x7f0a0420;

  public static final int nav_controller_view_tag = 0x7f0a0421;

  public static final int nav_feeds = 0x7f0a0422;

  public static final int nav_host_alert = 0x7f0a0423;

  public static final int nav_host_anon = 0x7f0a0424;

  public static final int nav_host_chats = 0x7f0a0425;

  public static final int nav_host_chats_host = 0x7f0a0426;

  public static final int nav_host_feeds = 0x7f0a0427;

  /**
   * Position 1064 (0x428); 0x428 = 4 × 256 + 2 × 16 + 8 = 1064.
   */
  public static final int nav_host_fragment_container = 0x7f0a0428;

  public static final int nav_host_profile = 0x7f0a0429;

  public static final int nav_host_profile_host = 0x7f0a042a;

  public static final int nav_host_profile_ind = 0x7f0a042b;

  public static final int nav_host_room = 0x7f0a042c;

  public static final int nav_host_stories = 0x7f0a042d;

  public static final int nav_host_transactions = 0x7f0a042e;

  public static final int nav_host_watch = 0x7f0a042f;

  public static final int nav_profile = 0x7f0a0430;

  public static final int nav_room = 0x7f0a0431;

  public static final int nav_video_call = 0x7f0a0432;

  public static final int nav_video_calls = 0x7f0a0433;

  public static final int nav_watch = 0x7f0a0434;

  public static final int navigation_header_container = 0x7f0a0435;

  public static final int nestedScrollView_editUserProfile = 0x7f0a0436;

  /**
   * Position 1079 (0x437); never_display follows at 0x438, while display_always is far back at
   * 0x215.
   */
  public static final int never = 0x7f0a0437;

  public static final int never_display = 0x7f0a0438;

  /**
   * newFeedFrag and newFeedFrag_adView are 0x439 and 0x43a; newStoryFrag follows at 0x43b.
   */
  public static final int newFeedFrag = 0x7f0a0439;

  public static final int newFeedFrag_adView = 0x7f0a043a;

  public static final int newStoryFrag = 0x7f0a043b;

  public static final int noScroll = 0x7f0a043c;

  public static final int no_result_tv = 0x7f0a043d;

  /**
   * Position 1086 (0x43e); normal follows at 0x43f.
   */
  public static final int none = 0x7f0a043e;

  public static final int normal = 0x7f0a043f;

  public static final int notification_background = 0x7f0a0440;

  public static final int notification_main_column = 0x7f0a0441;

  public static final int notification_main_column_container = 0x7f0a0442;

  /**
   * Position 1091 (0x443). wrap is 0x74b near the end, 776 positions later.
   */
  public static final int nowrap = 0x7f0a0443;

  public static final int off = 0x7f0a0444;

  public static final int on = 0x7f0a0445;

  public static final int onTouch = 0x7f0a0446;

  public static final int on_tap_ok = 0x7f0a0447;

  public static final int open_graph = 0x7f0a0448;

  /**
   * option_clear, option_end and option_report take 0x449 to 0x44b.
   */
  public static final int option_clear = 0x7f0a0449;

  public static final int option_end = 0x7f0a044a;

  public static final int option_report = 0x7f0a044b;

  public static final int outline = 0x7f0a044c;

  public static final int oval = 0x7f0a044d;

  /**
   * Position 1102 (0x44e), decimal 2131362894.
   */
  public static final int packed = 0x7f0a044e;

  public static final int page = 0x7f0a044f;

  public static final int parallax = 0x7f0a0450;

  /**
   * Position 1105 (0x451); parentPanel and six parent_ fields follow to 0x458.
   */
  public static final int parent = 0x7f0a0451;

  public static final int parentPanel = 0x7f0a0452;

  public static final int parent_comments = 0x7f0a0453;

  public static final int parent_layout = 0x7f0a0454;

  public static final int parent_matrix = 0x7f0a0455;

  public static final int parent_selfie_share = 0x7f0a0456;

  public static final int parent_subscription_activity = 0x7f0a0457;

  public static final int parent_voice_story_background = 0x7f0a0458;

  public static final int password_toggle = 0x7f0a0459;

  public static final int peekHeight = 0x7f0a045a;

  /**
   * Position 1115 (0x45b); pin and preference_divider_view follow at 0x45c and 0x45d.
   */
  public static final int percent = 0x7f0a045b;

  public static final int pin = 0x7f0a045c;

  public static final int preference_divider_view = 0x7f0a045d;

  /**
   * Position 1118 (0x45e). prefrenceApply is spelled as it stands and is unrelated to
   * viewPrefrence at 0x727.
   */
  public static final int prefrenceApply = 0x7f0a045e;

  /**
   * Position 1119 (0x45f). Its number comes from where it is written, between prefrenceApply at
   * 0x45e and progressBar at 0x460, not from where its name would fall among the others.
   */
  public static final int velvitix_audio_call = 0x7f0a045f;

  /**
   * Position 1120 (0x460), decimal 2131362912. progress_bar, with an underscore, is a separate
   * field at 0x467.
   */
  public static final int progressBar = 0x7f0a0460;

  public static final int progressBar_YouTubeActivity_loader = 0x7f0a0461;

  public static final int progressBar_chatProfileFrag = 0x7f0a0462;

  public static final int progressBar_qnaUserDetailFrag = 0x7f0a0463;

  public static final int progressBar_stripeBillingActivity_loader = 0x7f0a0464;

  public static final int progressBar_watch_and_chat = 0x7f0a0465;

  public static final int progressBar_watch_and_chat_video = 0x7f0a0466;

  /**
   * Position 1127 (0x467); eight progress_ fields run from here to progress_record at 0x46e.
   */
  public static final int progress_bar = 0x7f0a0467;

  public static final int progress_circular = 0x7f0a0468;

  public static final int progress_horizontal = 0x7f0a0469;

  public static final int progress_loader = 0x7f0a046a;

  public static final int progress_loader_other = 0x7f0a046b;

  public static final int progress_loader_self = 0x7f0a046c;

  public static final int progress_play = 0x7f0a046d;

  public static final int progress_record = 0x7f0a046e;

  /**
   * Position 1135 (0x46f); radioButton_ and radioGroup_ fields follow to 0x474.
   */
  public static final int radio = 0x7f0a046f;

  public static final int radioButton_deleteAccountFrag_other = 0x7f0a0470;

  public static final int radioButton_questionsRecyclerViewItem_selector = 0x7f0a0471;

  public static final int radioButton_reportDialog_other = 0x7f0a0472;

  public static final int radioGroup_deleteAccountFrag_radioContainer = 0x7f0a0473;

  public static final int radioGroup_reportDialog_radioContainer = 0x7f0a0474;

  /**
   * Position 1141 (0x475), decimal 2131362933.
   */
  public static final int rangeSeekbar_storiesPrf_age = 0x7f0a0475;

  public static final int ratingBar_ratePopupDesign_rating = 0x7f0a0476;

  /**
   * Position 1143 (0x477). oval is 0x44d, 42 positions earlier.
   */
  public static final int rectangle = 0x7f0a0477;

  /**
   * Position 1144 (0x478), the camel-case recyclerViewChatFragment, placed before the
   * recyclerView_ fields that start at 0x479.
   */
  public static final int recyclerViewChatFragment = 0x7f0a0478;

  public static final int recyclerView_LoginReasonsFrag_reasons = 0x7f0a0479;

  public static final int recyclerView_MyBestTrait_reasons = 0x7f0a047a;

  public static final int recyclerView_MyMessageFrag_messageRecycler = 0x7f0a047b;

  public static final int recyclerView_QuestionsFrag_reasons = 0x7f0a047c;

  public static final int recyclerView_aboutYourself_bottomsheetrecycler = 0x7f0a047d;

  public static final int recyclerView_anonMessageFrag_recycler = 0x7f0a047e;

  public static final int recyclerView_chatFrag_message = 0x7f0a047f;

  public static final int recyclerView_chatProfileFrag_interests = 0x7f0a0480;

  public static final int recyclerView_chatProfileFrag_myPhilosophy = 0x7f0a0481;

  public static final int recyclerView_connectRequestActivity_user_interests = 0x7f0a0482;

  public static final int recyclerView_editProfileBottomSheet_recycler = 0x7f0a0483;

  public static final int recyclerView_editUserProfile_Images = 0x7f0a0484;

  public static final int recyclerView_editUserProfile_interestsRecycler = 0x7f0a0485;

  public static final int recyclerView_editUserProfile_philosophyRecycler = 0x7f0a0486;

  public static final int recyclerView_feedFeelingsFrag_feelingsRecycler = 0x7f0a0487;

  /**
   * Position 1160 (0x488). viewPager_feedNewFrag_recycler shares the last two parts of this name
   * but is 0x71f, 663 positions later.
   */
  public static final int recyclerView_feedNewFrag_recycler = 0x7f0a0488;

  public static final int recyclerView_frg_bookmarkIcebreakers = 0x7f0a0489;

  public static final int recyclerView_inboxRecyclerView_message = 0x7f0a048a;

  public static final int recyclerView_notifications = 0x7f0a048b;

  public static final int recyclerView_profileHeaderRecyclerView_interests = 0x7f0a048c;

  public static final int recyclerView_profileHeaderRecyclerView_myPhilosophy = 0x7f0a048d;

  public static final int recyclerView_qnaUserDetailFrag_interests = 0x7f0a048e;

  public static final int recyclerView_qnaUserDetailFrag_myPhilosophy = 0x7f0a048f;

  public static final int recyclerView_questionsItem_questions = 0x7f0a0490;

  public static final int recyclerView_selectChatFrag_age = 0x7f0a0491;

  public static final int recyclerView_userProfileFrag_profileRecycler = 0x7f0a0492;

  public static final int recyclerView_watchFrag_recycler = 0x7f0a0493;

  /**
   * The message list and its _land partner are adjacent at 0x494 and 0x495.
   */
  public static final int recyclerView_watch_N_chat_message = 0x7f0a0494;

  public static final int recyclerView_watch_N_chat_message_land = 0x7f0a0495;

  public static final int recyclerViewlanguageSettings = 0x7f0a0496;

  public static final int refresh_notifications = 0x7f0a0497;

  public static final int relativeLayout_chatFrag_acceptFeedReply = 0x7f0a0498;

  public static final int relativeLayout_friendsRecyclerLayout_message = 0x7f0a0499;

  public static final int relativeLayout_profileHeaderRecyclerView_addStory = 0x7f0a049a;

  public static final int relative_layout_like = 0x7f0a049b;

  /**
   * Position 1180 (0x49c); reverse follows at 0x49d.
   */
  public static final int restart = 0x7f0a049c;

  public static final int reverse = 0x7f0a049d;

  public static final int right = 0x7f0a049e;

  public static final int right_icon = 0x7f0a049f;

  public static final int right_overlay = 0x7f0a04a0;

  public static final int right_side = 0x7f0a04a1;

  public static final int roomActivity_adView = 0x7f0a04a2;

  /**
   * roomFrag, roomFrag2 and roomFrag_adView take 0x4a3 to 0x4a5, just after roomActivity_adView at
   * 0x4a2.
   */
  public static final int roomFrag = 0x7f0a04a3;

  public static final int roomFrag2 = 0x7f0a04a4;

  public static final int roomFrag_adView = 0x7f0a04a5;

  public static final int rounded = 0x7f0a04a6;

  /**
   * row, row_index_key and row_reverse are 0x4a7 to 0x4a9. row_reverse − column_reverse = 0x4a9 −
   * 0x17c = 813.
   */
  public static final int row = 0x7f0a04a7;

  public static final int row_index_key = 0x7f0a04a8;

  public static final int row_reverse = 0x7f0a04a9;

  /**
   * Position 1194 (0x4aa); thirteen rv_ fields run from here to rv_transactions at 0x4b6.
   */
  public static final int rv_alertFrag = 0x7f0a04aa;

  public static final int rv_claim_days = 0x7f0a04ab;

  public static final int rv_comments = 0x7f0a04ac;

  public static final int rv_filters = 0x7f0a04ad;

  public static final int rv_list_following_followers = 0x7f0a04ae;

  public static final int rv_one_time_plans = 0x7f0a04af;

  public static final int rv_roomActivity_audienceList = 0x7f0a04b0;

  public static final int rv_roomActivity_message = 0x7f0a04b1;

  public static final int rv_roomActivity_speakingNowList = 0x7f0a04b2;

  public static final int rv_roomFrag = 0x7f0a04b3;

  public static final int rv_schedule_callTime = 0x7f0a04b4;

  public static final int rv_subs_plans = 0x7f0a04b5;

  public static final int rv_transactions = 0x7f0a04b6;

  public static final int rzp_innerbox = 0x7f0a04b7;

  public static final int rzp_outerbox = 0x7f0a04b8;

  public static final int rzp_securedpayments = 0x7f0a04b9;

  public static final int rzp_theMainMagicView = 0x7f0a04ba;

  /**
   * Position 1211 (0x4bb); save_overlay_view follows at 0x4bc.
   */
  public static final int save_non_transition_alpha = 0x7f0a04bb;

  public static final int save_overlay_view = 0x7f0a04bc;

  public static final int scale = 0x7f0a04bd;

  public static final int screen = 0x7f0a04be;

  /**
   * Position 1215 (0x4bf); scrollIndicatorDown and scrollIndicatorUp follow at 0x4c0 and 0x4c1.
   */
  public static final int scroll = 0x7f0a04bf;

  public static final int scrollIndicatorDown = 0x7f0a04c0;

  public static final int scrollIndicatorUp = 0x7f0a04c1;

  public static final int scrollView = 0x7f0a04c2;

  public static final int scrollable = 0x7f0a04c3;

  /**
   * Position 1220 (0x4c4). The eleven search_ fields that follow run from 0x4c5 to 0x4cf.
   */
  public static final int searchView_searchActivity_search = 0x7f0a04c4;

  public static final int search_badge = 0x7f0a04c5;

  public static final int search_bar = 0x7f0a04c6;

  public static final int search_button = 0x7f0a04c7;

  public static final int search_close_btn = 0x7f0a04c8;

  public static final int search_edit_frame = 0x7f0a04c9;

  public static final int search_edt = 0x7f0a04ca;

  public static final int search_go_btn = 0x7f0a04cb;

  public static final int search_mag_icon = 0x7f0a04cc;

  public static final int search_plate = 0x7f0a04cd;

  public static final int search_src_text = 0x7f0a04ce;

  public static final int search_voice_btn = 0x7f0a04cf;

  public static final int second_line = 0x7f0a04d0;

  /**
   * seekBar_editUserProfile_age and _height are 0x4d1 and 0x4d2; five more seekBar_ fields follow
   * to 0x4d7, and the lower-case seekbar_line_progress comes after them at 0x4d8.
   */
  public static final int seekBar_editUserProfile_age = 0x7f0a04d1;

  public static final int seekBar_editUserProfile_height = 0x7f0a04d2;

  public static final int seekBar_feed_audio = 0x7f0a04d3;

  public static final int seekBar_layout_audio = 0x7f0a04d4;

  public static final int seekBar_messageOtherLayout_Audio = 0x7f0a04d5;

  public static final int seekBar_messageSelfLayout_Audio = 0x7f0a04d6;

  public static final int seekBar_storiesPrf_distance = 0x7f0a04d7;

  public static final int seekbar_line_progress = 0x7f0a04d8;

  public static final int select_dialog_listview = 0x7f0a04d9;

  public static final int selected = 0x7f0a04da;

  public static final int selected_country_tv = 0x7f0a04db;

  /**
   * Position 1244 (0x4dc), decimal 2131363036.
   */
  public static final int settingsActivity = 0x7f0a04dc;

  public static final int settingsMenuActivity_frameLayout_container = 0x7f0a04dd;

  /**
   * Four settingsOptionsMenu_ fields take 0x4de to 0x4e1.
   */
  public static final int settingsOptionsMenu_deleteAccount = 0x7f0a04de;

  public static final int settingsOptionsMenu_helpSupport = 0x7f0a04df;

  public static final int settingsOptionsMenu_privacyPolicy = 0x7f0a04e0;

  public static final int settingsOptionsMenu_termsService = 0x7f0a04e1;

  public static final int shareProfileFrag = 0x7f0a04e2;

  public static final int shortcut = 0x7f0a04e3;

  /**
   * showCustom, showHome and showTitle are 0x4e4 to 0x4e6.
   */
  public static final int showCustom = 0x7f0a04e4;

  public static final int showHome = 0x7f0a04e5;

  public static final int showTitle = 0x7f0a04e6;

  public static final int skipCollapsed = 0x7f0a04e7;

  public static final int slide = 0x7f0a04e8;

  public static final int small = 0x7f0a04e9;

  public static final int smallLabel = 0x7f0a04ea;

  /**
   * snackbar_action and snackbar_text are 0x4eb and 0x4ec.
   */
  public static final int snackbar_action = 0x7f0a04eb;

  public static final int snackbar_text = 0x7f0a04ec;

  public static final int snap = 0x7f0a04ed;

  public static final int snapMargins = 0x7f0a04ee;

  public static final int social_logo = 0x7f0a04ef;

  public static final int software = 0x7f0a04f0;

  /**
   * space_around, space_between and space_evenly are 0x4f1 to 0x4f3; spacer follows at 0x4f4.
   */
  public static final int space_around = 0x7f0a04f1;

  public static final int space_between = 0x7f0a04f2;

  public static final int space_evenly = 0x7f0a04f3;

  public static final int spacer = 0x7f0a04f4;

  public static final int split_action_bar = 0x7f0a04f5;

  public static final int spread = 0x7f0a04f6;

  public static final int spread_inside = 0x7f0a04f7;

  /**
   * src_atop, src_in and src_over are 0x4f8 to 0x4fa.
   */
  public static final int src_atop = 0x7f0a04f8;

  public static final int src_in = 0x7f0a04f9;

  public static final int src_over = 0x7f0a04fa;

  public static final int standard = 0x7f0a04fb;

  /**
   * Position 1276 (0x4fc). end is 0x234; start − end = 712.
   */
  public static final int start = 0x7f0a04fc;

  public static final int status_bar_latest_event_content = 0x7f0a04fd;

  public static final int stretch = 0x7f0a04fe;

  /**
   * Position 1279 (0x4ff), decimal 2131363071, the last value below 0x500.
   */
  public static final int submenuarrow = 0x7f0a04ff;

  /**
   * Position 1280 (0x500), decimal 2131363072.
   */
  public static final int submit_area = 0x7f0a0500;

  /**
   * subs_1 to subs_5 start just past 0x500, so each value is 0x7f0a0500 plus its suffix: subs_3 is
   * 0x7f0a0503. That match comes only from position and would not survive a field added above.
   */
  public static final int subs_1 = 0x7f0a0501;

  public static final int subs_2 = 0x7f0a0502;

  public static final int subs_3 = 0x7f0a0503;

  public static final int subs_4 = 0x7f0a0504;

  public static final int subs_5 = 0x7f0a0505;

  /**
   * Six surfaceViewRenderer_ fields run from 0x506 to 0x50b.
   */
  public static final int surfaceViewRenderer_search_videoCallFrag_localVideoView = 0x7f0a0506;

  public static final int surfaceViewRenderer_videoCallActivity_localVideoView = 0x7f0a0507;

  public static final int surfaceViewRenderer_videoCallFrag_localVideoView = 0x7f0a0508;

  public static final int surfaceViewRenderer_videoCallFrag_remoteVideoView = 0x7f0a0509;

  public static final int surfaceViewRenderer_videoCall_localVideoView = 0x7f0a050a;

  public static final int surfaceViewRenderer_videoCall_remoteVideoView = 0x7f0a050b;

  /**
   * Position 1292 (0x50c); the sw_ prefix stands as written, shared only with sw_roomActivity_room
   * at 0x50d.
   */
  public static final int sw_chatNowFrag_callMe = 0x7f0a050c;

  public static final int sw_roomActivity_room = 0x7f0a050d;

  /**
   * Position 1294 (0x50e); four swipeRefreshLayout_ fields run to 0x511, then swipe_comments and
   * swipe_to_refresh_transactions at 0x512 and 0x513.
   */
  public static final int swipeRefreshLayout_MyMessageFrag_swipeRefreshLayout = 0x7f0a050e;

  public static final int swipeRefreshLayout_feedNewFrag_refresh = 0x7f0a050f;

  public static final int swipeRefreshLayout_roomFrag = 0x7f0a0510;

  public static final int swipeRefreshLayout_watchFrag_refresh = 0x7f0a0511;

  public static final int swipe_comments = 0x7f0a0512;

  public static final int swipe_to_refresh_transactions = 0x7f0a0513;

  /**
   * Eight tabLayout_ fields occupy 0x514 to 0x51b.
   */
  public static final int tabLayout_chatFrag_tabselector = 0x7f0a0514;

  public static final int tabLayout_chatParentFrag_tabselector = 0x7f0a0515;

  public static final int tabLayout_chatProfileFrag_tabs = 0x7f0a0516;

  public static final int tabLayout_createFeedParentFrag_tab = 0x7f0a0517;

  public static final int tabLayout_followActivity_tabselector = 0x7f0a0518;

  public static final int tabLayout_item_qna_tabs = 0x7f0a0519;

  public static final int tabLayout_qnaUserDetailFrag_tabs = 0x7f0a051a;

  public static final int tabLayout_userProfileFrag_tabs = 0x7f0a051b;

  public static final int tabMode = 0x7f0a051c;

  public static final int tabs_velvitix_info = 0x7f0a051d;

  /**
   * Eight tag_ fields run from 0x51e to 0x525.
   */
  public static final int tag_accessibility_actions = 0x7f0a051e;

  public static final int tag_accessibility_clickable_spans = 0x7f0a051f;

  public static final int tag_accessibility_heading = 0x7f0a0520;

  public static final int tag_accessibility_pane_title = 0x7f0a0521;

  public static final int tag_screen_reader_focusable = 0x7f0a0522;

  public static final int tag_transition_group = 0x7f0a0523;

  public static final int tag_unhandled_key_event_manager = 0x7f0a0524;

  public static final int tag_unhandled_key_listeners = 0x7f0a0525;

  public static final int tb = 0x7f0a0526;

  /**
   * Position 1319 (0x527); test_checkbox_app_button_tint follows at 0x528.
   */
  public static final int test_checkbox_android_button_tint = 0x7f0a0527;

  public static final int test_checkbox_app_button_tint = 0x7f0a0528;

  /**
   * text and text2 are 0x529 and 0x52a; the digit is part of the name only.
   */
  public static final int text = 0x7f0a0529;

  public static final int text2 = 0x7f0a052a;

  public static final int textEnd = 0x7f0a052b;

  public static final int textSpacerNoButtons = 0x7f0a052c;

  public static final int textSpacerNoTitle = 0x7f0a052d;

  public static final int textStart = 0x7f0a052e;

  /**
   * textView through textView7 take 0x52f to 0x535, so textViewN = textView + (N − 1) for N from 2
   * to 7; textView5 is 0x52f + 4 = 0x533.
   */
  public static final int textView = 0x7f0a052f;

  public static final int textView2 = 0x7f0a0530;

  public static final int textView3 = 0x7f0a0531;

  public static final int textView4 = 0x7f0a0532;

  public static final int textView5 = 0x7f0a0533;

  public static final int textView6 = 0x7f0a0534;

  public static final int textView7 = 0x7f0a0535;

  /**
   * Position 1334 (0x536); the camel-case textView names such as this one sit before the textView_
   * fields that start at 0x541.
   */
  public static final int textViewAge = 0x7f0a0536;

  public static final int textViewChatTime = 0x7f0a0537;

  public static final int textViewChatUserName = 0x7f0a0538;

  public static final int textViewDetailChattext = 0x7f0a0539;

  public static final int textViewGender = 0x7f0a053a;

  public static final int textViewLive = 0x7f0a053b;

  public static final int textViewLoginReasons = 0x7f0a053c;

  public static final int textViewMyBestTrait = 0x7f0a053d;

  public static final int textViewProvideLocation = 0x7f0a053e;

  public static final int textViewQuestionsFrag = 0x7f0a053f;

  public static final int textViewSetting = 0x7f0a0540;

  public static final int textView_BookmarkIcebreakersFrag_null = 0x7f0a0541;

  public static final int textView_UserBlockedFrag_header = 0x7f0a0542;

  public static final int textView_VoiceRecording = 0x7f0a0543;

  public static final int textView_VoiceRecording_status = 0x7f0a0544;

  public static final int textView_VoiceRecording_title = 0x7f0a0545;

  public static final int textView_aboutYourself_QualityInNewPerson = 0x7f0a0546;

  public static final int textView_aboutYourself_QualityInNewPersonText = 0x7f0a0547;

  public static final int textView_aboutYourself_bestQuality = 0x7f0a0548;

  public static final int textView_aboutYourself_bestQualityText = 0x7f0a0549;

  public static final int textView_aboutYourself_header = 0x7f0a054a;

  public static final int textView_aboutYourself_whatbrings = 0x7f0a054b;

  public static final int textView_aboutYourself_whatbringsText = 0x7f0a054c;

  public static final int textView_accountDownDialog_subtext = 0x7f0a054d;

  public static final int textView_accountDownDialog_userName = 0x7f0a054e;

  public static final int textView_ageRecyclerView_age = 0x7f0a054f;

  public static final int textView_age_range = 0x7f0a0550;

  public static final int textView_age_story = 0x7f0a0551;

  public static final int textView_anonMessageFrag_myMessages = 0x7f0a0552;

  public static final int textView_anonMessageFrag_shareProfile = 0x7f0a0553;

  public static final int textView_audioCallFrag_userDetails = 0x7f0a0554;

  /**
   * Position 1365 (0x555), decimal 2131363157.
   */
  public static final int textView_billingActivity_activesubs = 0x7f0a0555;

  public static final int textView_billingActivity_basicHeader = 0x7f0a0556;

  public static final int textView_billingActivity_bestValueHeader = 0x7f0a0557;

  public static final int textView_billingActivity_continue = 0x7f0a0558;

  public static final int textView_billingActivity_header = 0x7f0a0559;

  public static final int textView_billingActivity_mostPopularHeader = 0x7f0a055a;

  /**
   * Each billing Price field is followed directly by its Selector: oneMonth 0x55b/0x55c, oneWeek
   * 0x55d/0x55e, sixMonth 0x55f/0x560, threeMonth 0x562/0x563, so Selector = Price + 1 for all
   * four, with starterHeader at 0x561 between sixMonth and threeMonth.
   */
  public static final int textView_billingActivity_oneMonthPrice = 0x7f0a055b;

  public static final int textView_billingActivity_oneMonthSelector = 0x7f0a055c;

  public static final int textView_billingActivity_oneWeekPrice = 0x7f0a055d;

  public static final int textView_billingActivity_oneWeekSelector = 0x7f0a055e;

  public static final int textView_billingActivity_sixMonthPrice = 0x7f0a055f;

  public static final int textView_billingActivity_sixMonthSelector = 0x7f0a0560;

  public static final int textView_billingActivity_starterHeader = 0x7f0a0561;

  public static final int textView_billingActivity_threeMonthPrice = 0x7f0a0562;

  public static final int textView_billingActivity_threeMonthSelector = 0x7f0a0563;

  public static final int textView_buyPremiumPopup_headerText = 0x7f0a0564;

  public static final int textView_buyPremiumPopup_timerText = 0x7f0a0565;

  /**
   * Position 1382 (0x566); textView_callLimitRenewal_timeText follows at 0x567.
   */
  public static final int textView_callLimitRenewalPremium_timeText = 0x7f0a0566;

  public static final int textView_callLimitRenewal_timeText = 0x7f0a0567;

  public static final int textView_chatFeedsRecyclerView_feedsText = 0x7f0a0568;

  public static final int textView_chatFeedsRecyclerView_questionText = 0x7f0a0569;

  public static final int textView_chatFrag_FeedReplyIgnore = 0x7f0a056a;

  public static final int textView_chatFrag_chatEndedText = 0x7f0a056b;

  public static final int textView_chatFrag_feedreqReply = 0x7f0a056c;

  public static final int textView_chatFrag_lastSeen = 0x7f0a056d;

  public static final int textView_chatFrag_userName = 0x7f0a056e;

  /**
   * Position 1391 (0x56f), decimal 2131363183.
   */
  public static final int textView_chatListingItem_unreadCount = 0x7f0a056f;

  public static final int textView_chatNowEmptyView_header = 0x7f0a0570;

  /**
   * Twelve textView_chatProfileFrag_ fields run from here, 0x571, to userName at 0x57c.
   */
  public static final int textView_chatProfileFrag_SchoolCollege = 0x7f0a0571;

  public static final int textView_chatProfileFrag_age = 0x7f0a0572;

  public static final int textView_chatProfileFrag_bio = 0x7f0a0573;

  public static final int textView_chatProfileFrag_followers = 0x7f0a0574;

  public static final int textView_chatProfileFrag_following = 0x7f0a0575;

  public static final int textView_chatProfileFrag_gender = 0x7f0a0576;

  public static final int textView_chatProfileFrag_heartCount = 0x7f0a0577;

  public static final int textView_chatProfileFrag_height = 0x7f0a0578;

  public static final int textView_chatProfileFrag_jobTitle = 0x7f0a0579;

  public static final int textView_chatProfileFrag_likeCount = 0x7f0a057a;

  public static final int textView_chatProfileFrag_location = 0x7f0a057b;

  public static final int textView_chatProfileFrag_userName = 0x7f0a057c;

  public static final int textView_chatRecyclerFeedsLayout_feedsText = 0x7f0a057d;

  public static final int textView_chatRecyclerFeedsLayout_questionText = 0x7f0a057e;

  public static final int textView_chatRecyclerQnALayout_answerText = 0x7f0a057f;

  public static final int textView_chatRecyclerQnALayout_questionText = 0x7f0a0580;

  public static final int textView_chatRecyclerQnASelfLayout_answerText = 0x7f0a0581;

  public static final int textView_chatRecyclerQnASelfLayout_questionText = 0x7f0a0582;

  public static final int textView_chatRecyclerViewmessageonly_replyOnFB = 0x7f0a0583;

  public static final int textView_chatRecyclerViewmessageonly_replyPrivately = 0x7f0a0584;

  public static final int textView_chatRecyclerViewmessageonly_title = 0x7f0a0585;

  public static final int textView_chattingTipsDialog_des = 0x7f0a0586;

  public static final int textView_chattingTipsDialog_header = 0x7f0a0587;

  public static final int textView_commentsActivity_title = 0x7f0a0588;

  public static final int textView_connectRequestActivity_remaining = 0x7f0a0589;

  public static final int textView_connectRequestActivity_skip = 0x7f0a058a;

  public static final int textView_connectRequestActivity_username = 0x7f0a058b;

  /**
   * textView_count_followers and _following are 0x58c and 0x58d.
   */
  public static final int textView_count_followers = 0x7f0a058c;

  public static final int textView_count_following = 0x7f0a058d;

  public static final int textView_createFeedParentFrag_post = 0x7f0a058e;

  public static final int textView_createIceBreakerFrag_questionText = 0x7f0a058f;

  public static final int textView_deleteACccountFrag_header = 0x7f0a0590;

  public static final int textView_deleteConfirmFrag_deleteAccount = 0x7f0a0591;

  public static final int textView_deleteConfirmFrag_title = 0x7f0a0592;

  public static final int textView_did_you_know = 0x7f0a0593;

  public static final int textView_did_you_know_video = 0x7f0a0594;

  public static final int textView_editProfileBottomSheet_header = 0x7f0a0595;

  public static final int textView_editProfileInterestsView_interestText = 0x7f0a0596;

  /**
   * The _one and _two fields are 0x597 and 0x598; the words in the names are not read as numbers.
   */
  public static final int textView_editProfilePhilosophyView_one = 0x7f0a0597;

  public static final int textView_editProfilePhilosophyView_two = 0x7f0a0598;

  public static final int textView_editProfileRecyclerBottomSheet_text = 0x7f0a0599;

  public static final int textView_editUserProfile_aboutme = 0x7f0a059a;

  public static final int textView_editUserProfile_age = 0x7f0a059b;

  public static final int textView_editUserProfile_height = 0x7f0a059c;

  public static final int textView_editUserProfile_interestsHeader = 0x7f0a059d;

  public static final int textView_editUserProfile_myPhilosophyHeader = 0x7f0a059e;

  public static final int textView_editUserProfile_textCount = 0x7f0a059f;

  public static final int textView_endChatPopup_title = 0x7f0a05a0;

  public static final int textView_endSearchPopup_title = 0x7f0a05a1;

  public static final int textView_enterOtpFrag_header = 0x7f0a05a2;

  public static final int textView_enterPhoneActivity_header = 0x7f0a05a3;

  public static final int textView_feedNewFrag_createFeed = 0x7f0a05a4;

  /**
   * Position 1445 (0x5a5); likeCount and reply follow at 0x5a6 and 0x5a7.
   */
  public static final int textView_feedRecyclerBottom_commentCount = 0x7f0a05a5;

  public static final int textView_feedRecyclerBottom_likeCount = 0x7f0a05a6;

  public static final int textView_feedRecyclerBottom_reply = 0x7f0a05a7;

  public static final int textView_feedbackDialogLayout_headerText = 0x7f0a05a8;

  public static final int textView_feedsEmptyView = 0x7f0a05a9;

  public static final int textView_feelingsRecyclerView_feelings = 0x7f0a05aa;

  public static final int textView_followActivity_userName = 0x7f0a05ab;

  public static final int textView_friendsEmptyView_headerText = 0x7f0a05ac;

  public static final int textView_friendsRecyclerItem_profileName = 0x7f0a05ad;

  public static final int textView_gender_story = 0x7f0a05ae;

  public static final int textView_heartPopupDialog_des = 0x7f0a05af;

  public static final int textView_heartPopupDialog_header = 0x7f0a05b0;

  public static final int textView_helpSupportFrag_headerTitle = 0x7f0a05b1;

  public static final int textView_iceBreakerTemplate_templates = 0x7f0a05b2;

  public static final int textView_imageRevealMessageLayout_revealText = 0x7f0a05b3;

  public static final int textView_imageTopicToDiscussLayout_reveal = 0x7f0a05b4;

  public static final int textView_imageTopicToDiscussLayout_revealText = 0x7f0a05b5;

  /**
   * Position 1462 (0x5b6); four more textView_inboxRecyclerView_ fields follow to 0x5ba.
   */
  public static final int textView_inboxRecyclerView_postText = 0x7f0a05b6;

  public static final int textView_inboxRecyclerView_profileName = 0x7f0a05b7;

  public static final int textView_inboxRecyclerView_replyOnFB = 0x7f0a05b8;

  public static final int textView_inboxRecyclerView_replyPrivately = 0x7f0a05b9;

  public static final int textView_inboxRecyclerView_time = 0x7f0a05ba;

  public static final int textView_itemBookmarkIcebreakers = 0x7f0a05bb;

  public static final int textView_item_qna_age = 0x7f0a05bc;

  public static final int textView_item_qna_gender = 0x7f0a05bd;

  public static final int textView_item_qna_height = 0x7f0a05be;

  public static final int textView_item_qna_userName = 0x7f0a05bf;

  public static final int textView_itemqna_qus = 0x7f0a05c0;

  public static final int textView_leaveRooms_text = 0x7f0a05c1;

  public static final int textView_leaveRooms_title = 0x7f0a05c2;

  public static final int textView_linkFbAccountDialog_title = 0x7f0a05c3;

  public static final int textView_loginReasonsRecyclerLayout_reasons = 0x7f0a05c4;

  public static final int textView_loginReasonsRecyclerView_text = 0x7f0a05c5;

  public static final int textView_logoutConfirmDialog_header = 0x7f0a05c6;

  /**
   * textView_max_distance and textView_max_distance_titel are 0x5c7 and 0x5c8.
   */
  public static final int textView_max_distance = 0x7f0a05c7;

  public static final int textView_max_distance_titel = 0x7f0a05c8;

  public static final int textView_messageHeaderLayout_date = 0x7f0a05c9;

  public static final int textView_messageHeaderLayout_feedrequestText = 0x7f0a05ca;

  public static final int textView_messageOtherLayout_bodyText = 0x7f0a05cb;

  public static final int textView_messageRecyclerView_message = 0x7f0a05cc;

  public static final int textView_messageSelfLayout_bodyText = 0x7f0a05cd;

  public static final int textView_messageTopicToDiscussLayout_bodyText = 0x7f0a05ce;

  public static final int textView_messageTopicToDiscussLayout_hint = 0x7f0a05cf;

  public static final int textView_myMessageEmptyView_headerText = 0x7f0a05d0;

  public static final int textView_noMatchFoundLayout_header = 0x7f0a05d1;

  public static final int textView_noMatchFoundLayout_secondary = 0x7f0a05d2;

  public static final int textView_notificationActivity_userName = 0x7f0a05d3;

  /**
   * Answer and Decline, with upper-case initials, are 0x5d4 and 0x5d5, ahead of the lower-case
   * textView_notification_ fields at 0x5d6 to 0x5d9.
   */
  public static final int textView_notification_Answer = 0x7f0a05d4;

  public static final int textView_notification_Decline = 0x7f0a05d5;

  public static final int textView_notification_detail = 0x7f0a05d6;

  public static final int textView_notification_reply = 0x7f0a05d7;

  public static final int textView_notification_title = 0x7f0a05d8;

  public static final int textView_notification_userName = 0x7f0a05d9;

  public static final int textView_onBoardingComplete_text = 0x7f0a05da;

  public static final int textView_participants_body = 0x7f0a05db;

  public static final int textView_participants_title = 0x7f0a05dc;

  /**
   * Position 1501 (0x5dd), first of three textView_paymentMethod_ fields ending at 0x5df.
   */
  public static final int textView_paymentMethod_card = 0x7f0a05dd;

  public static final int textView_paymentMethod_googlePay = 0x7f0a05de;

  public static final int textView_paymentMethod_title = 0x7f0a05df;

  public static final int textView_popUpIntro_detail = 0x7f0a05e0;

  public static final int textView_popUpIntro_ok = 0x7f0a05e1;

  public static final int textView_popUpIntro_title = 0x7f0a05e2;

  public static final int textView_postDownDialogTop_name = 0x7f0a05e3;

  public static final int textView_postDownDialogTop_time = 0x7f0a05e4;

  public static final int textView_postDownDialog_answer = 0x7f0a05e5;

  public static final int textView_postDownDialog_feedtext = 0x7f0a05e6;

  public static final int textView_postDownDialog_question = 0x7f0a05e7;

  public static final int textView_postDownDialog_subtext = 0x7f0a05e8;

  public static final int textView_postDownDialog_userName = 0x7f0a05e9;

  /**
   * Position 1514 (0x5ea), decimal 2131363306.
   */
  public static final int textView_premium_user = 0x7f0a05ea;

  public static final int textView_privateReplyFrag_name = 0x7f0a05eb;

  public static final int textView_profileHeaderRecyclerView_addInterests = 0x7f0a05ec;

  public static final int textView_profileHeaderRecyclerView_addPhilosophy = 0x7f0a05ed;

  public static final int textView_profileHeaderRecyclerView_bio = 0x7f0a05ee;

  public static final int textView_profileHeaderRecyclerView_heartCount = 0x7f0a05ef;

  public static final int textView_profileHeaderRecyclerView_jobTitle = 0x7f0a05f0;

  public static final int textView_profileHeaderRecyclerView_likeCount = 0x7f0a05f1;

  public static final int textView_profileInterestsView_interestText = 0x7f0a05f2;

  public static final int textView_profilePhilosophy_text = 0x7f0a05f3;

  public static final int textView_profileRecyclerView_SchoolCollege = 0x7f0a05f4;

  /**
   * Position 1525 (0x5f5). Other age text fields, textView_chatProfileFrag_age at 0x572,
   * textView_item_qna_age at 0x5bc and textView_userProfileFrag_age at 0x618, each have their own
   * value.
   */
  public static final int textView_qnaUserDetailFrag_age = 0x7f0a05f5;

  public static final int textView_qnaUserDetailFrag_bio = 0x7f0a05f6;

  public static final int textView_qnaUserDetailFrag_gender = 0x7f0a05f7;

  public static final int textView_qnaUserDetailFrag_height = 0x7f0a05f8;

  public static final int textView_qnaUserDetailFrag_jobTitle = 0x7f0a05f9;

  public static final int textView_qnaUserDetailFrag_location = 0x7f0a05fa;

  public static final int textView_qnaUserDetailFrag_premium_member = 0x7f0a05fb;

  public static final int textView_qnaUserDetailFrag_userName = 0x7f0a05fc;

  public static final int textView_questionsItem_header = 0x7f0a05fd;

  public static final int textView_quotes = 0x7f0a05fe;

  /**
   * Position 1535 (0x5ff), decimal 2131363327, the last value below 0x600.
   */
  public static final int textView_quotes_video = 0x7f0a05ff;

  /**
   * Position 1536 (0x600), decimal 2131363328.
   */
  public static final int textView_ratePopupDesign_ortext = 0x7f0a0600;

  public static final int textView_reportDialog_title = 0x7f0a0601;

  public static final int textView_roomEmptyView = 0x7f0a0602;

  public static final int textView_roomEmptyView_details = 0x7f0a0603;

  public static final int textView_settingLanguage_Text = 0x7f0a0604;

  public static final int textView_settingLanguage_interestText = 0x7f0a0605;

  /**
   * Position 1542 (0x606), first of five textView_settingsParentFrag_ fields running to 0x60a.
   */
  public static final int textView_settingsParentFrag_appId = 0x7f0a0606;

  public static final int textView_settingsParentFrag_bottomtext = 0x7f0a0607;

  public static final int textView_settingsParentFrag_languageContainer = 0x7f0a0608;

  public static final int textView_settingsParentFrag_location = 0x7f0a0609;

  public static final int textView_settingsParentFrag_tapToSelect = 0x7f0a060a;

  public static final int textView_shareProfileFrag_header = 0x7f0a060b;

  public static final int textView_shareProfileFrag_tiptxt = 0x7f0a060c;

  public static final int textView_signinActivity_termsConditions = 0x7f0a060d;

  public static final int textView_softUpdateLayout_bodyText = 0x7f0a060e;

  public static final int textView_softUpdateLayout_headerText = 0x7f0a060f;

  public static final int textView_splashActivity_headertext = 0x7f0a0610;

  /**
   * textView_updateDialog_header and header1 to header4 are 0x611 to 0x615, so headerN = header +
   * N.
   */
  public static final int textView_updateDialog_header = 0x7f0a0611;

  public static final int textView_updateDialog_header1 = 0x7f0a0612;

  public static final int textView_updateDialog_header2 = 0x7f0a0613;

  public static final int textView_updateDialog_header3 = 0x7f0a0614;

  public static final int textView_updateDialog_header4 = 0x7f0a0615;

  public static final int textView_userBlockedFrag_body = 0x7f0a0616;

  public static final int textView_userDetailsActivity_headerText = 0x7f0a0617;

  public static final int textView_userProfileFrag_age = 0x7f0a0618;

  public static final int textView_userProfileFrag_gender = 0x7f0a0619;

  public static final int textView_userProfileFrag_height = 0x7f0a061a;

  public static final int textView_userProfileFrag_userName = 0x7f0a061b;

  public static final int textView_videoCallFrag_userDetails = 0x7f0a061c;

  public static final int textView_videoCall_callLayout_remaining = 0x7f0a061d;

  public static final int textView_videoCall_callLimitRenewalPremium_timeText = 0x7f0a061e;

  public static final int textView_videoCall_callLimitRenewal_timeText = 0x7f0a061f;

  /**
   * Position 1568 (0x620), decimal 2131363360.
   */
  public static final int textView_videoCall_callSearchingLayout = 0x7f0a0620;

  public static final int textView_videoCall_callSearchingLayout_remaining = 0x7f0a0621;

  public static final int textView_videoCall_noMatchFoundLayoutForCall_header = 0x7f0a0622;

  public static final int textView_videoCall_noMatchFoundLayoutForCall_secondary = 0x7f0a0623;

  public static final int textView_watch_and_chat_people_watching = 0x7f0a0624;

  /**
   * Position 1573 (0x625), start of the text_ fields that run to text_type at 0x633.
   */
  public static final int text_chat_parent_layout = 0x7f0a0625;

  public static final int text_coin_amount = 0x7f0a0626;

  public static final int text_date = 0x7f0a0627;

  public static final int text_earned_coins = 0x7f0a0628;

  public static final int text_input_end_icon = 0x7f0a0629;

  public static final int text_input_start_icon = 0x7f0a062a;

  public static final int text_make_new_connections = 0x7f0a062b;

  public static final int text_notification = 0x7f0a062c;

  public static final int text_order_id = 0x7f0a062d;

  public static final int text_payment_amount = 0x7f0a062e;

  public static final int text_redeemed_amount = 0x7f0a062f;

  public static final int text_time = 0x7f0a0630;

  public static final int text_to_gift = 0x7f0a0631;

  public static final int text_transaction_id = 0x7f0a0632;

  public static final int text_type = 0x7f0a0633;

  /**
   * Six textinput_ fields run from 0x634 to 0x639.
   */
  public static final int textinput_counter = 0x7f0a0634;

  public static final int textinput_error = 0x7f0a0635;

  public static final int textinput_helper_text = 0x7f0a0636;

  public static final int textinput_placeholder = 0x7f0a0637;

  public static final int textinput_prefix_text = 0x7f0a0638;

  public static final int textinput_suffix_text = 0x7f0a0639;

  public static final int textview_messageRecycler_name = 0x7f0a063a;

  /**
   * Position 1595 (0x63b). text_time at 0x630 and tv_time at 0x6e3 are separate fields with the
   * same final word.
   */
  public static final int time = 0x7f0a063b;

  public static final int title = 0x7f0a063c;

  public static final int titleDividerNoCustom = 0x7f0a063d;

  public static final int title_template = 0x7f0a063e;

  public static final int title_tv = 0x7f0a063f;

  /**
   * Position 1600 (0x640), decimal 2131363392; seven toolbar_ fields follow to 0x647.
   */
  public static final int toolbar = 0x7f0a0640;

  public static final int toolbar_RoomActivity = 0x7f0a0641;

  public static final int toolbar_alertFra = 0x7f0a0642;

  public static final int toolbar_filters = 0x7f0a0643;

  public static final int toolbar_plans_subscription = 0x7f0a0644;

  public static final int toolbar_preference = 0x7f0a0645;

  public static final int toolbar_sent_image = 0x7f0a0646;

  public static final int toolbar_view_image = 0x7f0a0647;

  /**
   * Position 1608 (0x648). bottom is 0x80, so top − bottom = 1480.
   */
  public static final int top = 0x7f0a0648;

  public static final int topPanel = 0x7f0a0649;

  public static final int top_overlay = 0x7f0a064a;

  public static final int touch_outside = 0x7f0a064b;

  /**
   * Five transition_ fields run from 0x64c to 0x650.
   */
  public static final int transition_current_scene = 0x7f0a064c;

  public static final int transition_layout_save = 0x7f0a064d;

  public static final int transition_position = 0x7f0a064e;

  public static final int transition_scene_layoutid_cache = 0x7f0a064f;

  public static final int transition_transform = 0x7f0a0650;

  /**
   * tv_100, tv_1000, tv_200 and tv_500 repeat the iv_ and layout_btn_ ordering at 0x651 to 0x654;
   * for each amount, the tv_ field minus the iv_ field is 0x651 − 0x31d = 820.
   */
  public static final int tv_100 = 0x7f0a0651;

  public static final int tv_1000 = 0x7f0a0652;

  public static final int tv_200 = 0x7f0a0653;

  public static final int tv_500 = 0x7f0a0654;

  public static final int tv_about_me_title = 0x7f0a0655;

  public static final int tv_after_every = 0x7f0a0656;

  /**
   * Position 1623 (0x657); three tv_alertFrag_2_ variants follow to 0x65a.
   */
  public static final int tv_alertFrag_2 = 0x7f0a0657;

  public static final int tv_alertFrag_2_facebook = 0x7f0a0658;

  public static final int tv_alertFrag_2_insta = 0x7f0a0659;

  public static final int tv_alertFrag_2_twitter = 0x7f0a065a;

  public static final int tv_alertFrag_3 = 0x7f0a065b;

  public static final int tv_alertFrag_date = 0x7f0a065c;

  public static final int tv_alertFrag_detail = 0x7f0a065d;

  public static final int tv_any = 0x7f0a065e;

  public static final int tv_apologies = 0x7f0a065f;

  public static final int tv_audio_chat = 0x7f0a0660;

  public static final int tv_audio_time = 0x7f0a0661;

  public static final int tv_audio_to_video_coins = 0x7f0a0662;

  public static final int tv_balance = 0x7f0a0663;

  public static final int tv_blur_images_message = 0x7f0a0664;

  public static final int tv_call_status = 0x7f0a0665;

  public static final int tv_call_type = 0x7f0a0666;

  public static final int tv_calls_per_day = 0x7f0a0667;

  /**
   * tv_cancel_subs and _2 to _5 take 0x668 to 0x66c, so tv_cancel_subs_N = tv_cancel_subs + (N −
   * 1) for N from 2 to 5.
   */
  public static final int tv_cancel_subs = 0x7f0a0668;

  public static final int tv_cancel_subs_2 = 0x7f0a0669;

  public static final int tv_cancel_subs_3 = 0x7f0a066a;

  public static final int tv_cancel_subs_4 = 0x7f0a066b;

  public static final int tv_cancel_subs_5 = 0x7f0a066c;

  public static final int tv_cant_detect_face = 0x7f0a066d;

  public static final int tv_chatNowFrag_callMe = 0x7f0a066e;

  /**
   * tv_chatNow_any, _female and _male are 0x66f to 0x671; the btn_audio_now_ set with the same
   * three endings is at 0xa3 to 0xa5, 1484 positions earlier.
   */
  public static final int tv_chatNow_any = 0x7f0a066f;

  public static final int tv_chatNow_female = 0x7f0a0670;

  public static final int tv_chatNow_male = 0x7f0a0671;

  public static final int tv_chatNow_talkNow = 0x7f0a0672;

  public static final int tv_coin_balance_count = 0x7f0a0673;

  public static final int tv_coins_credited = 0x7f0a0674;

  public static final int tv_coins_gift_count = 0x7f0a0675;

  public static final int tv_coins_over = 0x7f0a0676;

  public static final int tv_comment = 0x7f0a0677;

  public static final int tv_congratulations = 0x7f0a0678;

  public static final int tv_connect = 0x7f0a0679;

  public static final int tv_connecting = 0x7f0a067a;

  public static final int tv_description = 0x7f0a067b;

  public static final int tv_dialog_coin_count = 0x7f0a067c;

  public static final int tv_earn_more_coins = 0x7f0a067d;

  public static final int tv_earned_coins = 0x7f0a067e;

  public static final int tv_empty_audienceCountDown = 0x7f0a067f;

  public static final int tv_failed = 0x7f0a0680;

  public static final int tv_feed_audio = 0x7f0a0681;

  public static final int tv_feed_feelings = 0x7f0a0682;

  /**
   * tv_female and tv_female_option are 0x683 and 0x684; tv_male and tv_male_option are 0x695 and
   * 0x696, eighteen positions on.
   */
  public static final int tv_female = 0x7f0a0683;

  public static final int tv_female_option = 0x7f0a0684;

  /**
   * The ordinal descriptions are not in counting order: fifth 0x685, first 0x687, forth 0x688,
   * second 0x6d8, third 0x6e2.
   */
  public static final int tv_fifth_description = 0x7f0a0685;

  public static final int tv_filter_name = 0x7f0a0686;

  public static final int tv_first_description = 0x7f0a0687;

  public static final int tv_forth_description = 0x7f0a0688;

  public static final int tv_gallery = 0x7f0a0689;

  public static final int tv_giftCoins_title = 0x7f0a068a;

  public static final int tv_gift_message = 0x7f0a068b;

  public static final int tv_gift_text = 0x7f0a068c;

  public static final int tv_host_pending_description = 0x7f0a068d;

  public static final int tv_host_pending_heading = 0x7f0a068e;

  public static final int tv_incoming = 0x7f0a068f;

  public static final int tv_interests_title = 0x7f0a0690;

  public static final int tv_joinRoomUser = 0x7f0a0691;

  public static final int tv_joinRoomUser_name = 0x7f0a0692;

  public static final int tv_like_coin_count = 0x7f0a0693;

  public static final int tv_like_message = 0x7f0a0694;

  public static final int tv_male = 0x7f0a0695;

  public static final int tv_male_option = 0x7f0a0696;

  /**
   * Position 1687 (0x697); the other name and self bodyText fields follow at 0x698 and 0x699.
   */
  public static final int tv_message_WnC_layout_other_bodyText = 0x7f0a0697;

  public static final int tv_message_WnC_layout_other_name = 0x7f0a0698;

  public static final int tv_message_WnC_layout_self_bodyText = 0x7f0a0699;

  public static final int tv_missed = 0x7f0a069a;

  public static final int tv_missed_text = 0x7f0a069b;

  public static final int tv_my_coins = 0x7f0a069c;

  public static final int tv_my_coins_feeds = 0x7f0a069d;

  public static final int tv_my_coins_profile = 0x7f0a069e;

  public static final int tv_name = 0x7f0a069f;

  public static final int tv_no_follower_text = 0x7f0a06a0;

  public static final int tv_old_info = 0x7f0a06a1;

  /**
   * Position 1698 (0x6a2), decimal 2131363490.
   */
  public static final int tv_one_time_coins = 0x7f0a06a2;

  public static final int tv_order_id = 0x7f0a06a3;

  public static final int tv_original_image = 0x7f0a06a4;

  public static final int tv_other_coins_message = 0x7f0a06a5;

  public static final int tv_payment_amount = 0x7f0a06a6;

  public static final int tv_per_chat_coins = 0x7f0a06a7;

  public static final int tv_philosophy_title = 0x7f0a06a8;

  public static final int tv_plan_price = 0x7f0a06a9;

  /**
   * tv_point_1 to tv_point_3 are 0x6aa to 0x6ac.
   */
  public static final int tv_point_1 = 0x7f0a06aa;

  public static final int tv_point_2 = 0x7f0a06ab;

  public static final int tv_point_3 = 0x7f0a06ac;

  public static final int tv_post = 0x7f0a06ad;

  public static final int tv_post_coins_count = 0x7f0a06ae;

  public static final int tv_price_one_time = 0x7f0a06af;

  /**
   * tv_price_sub at 0x6b0 is followed by tv_price_sub_1 to _5 at 0x6b1 to 0x6b5, so tv_price_sub +
   * N gives tv_price_sub_N for N from 1 to 5.
   */
  public static final int tv_price_sub = 0x7f0a06b0;

  public static final int tv_price_sub_1 = 0x7f0a06b1;

  public static final int tv_price_sub_2 = 0x7f0a06b2;

  public static final int tv_price_sub_3 = 0x7f0a06b3;

  public static final int tv_price_sub_4 = 0x7f0a06b4;

  public static final int tv_price_sub_5 = 0x7f0a06b5;

  /**
   * Position 1718 (0x6b6), taken from its place between tv_price_sub_5 and tv_read_more rather
   * than from its name.
   */
  public static final int tv_velvitix_audio_call = 0x7f0a06b6;

  /**
   * tv_read_more at 0x6b7 and _1 to _5 at 0x6b8 to 0x6bc follow the same base-plus-suffix pattern
   * as tv_price_sub; tv_read_more_N − tv_price_sub_N = 7 for every N.
   */
  public static final int tv_read_more = 0x7f0a06b7;

  public static final int tv_read_more_1 = 0x7f0a06b8;

  public static final int tv_read_more_2 = 0x7f0a06b9;

  public static final int tv_read_more_3 = 0x7f0a06ba;

  public static final int tv_read_more_4 = 0x7f0a06bb;

  public static final int tv_read_more_5 = 0x7f0a06bc;

  public static final int tv_received_gift = 0x7f0a06bd;

  public static final int tv_received_gift_coin = 0x7f0a06be;

  public static final int tv_received_gift_title = 0x7f0a06bf;

  public static final int tv_reconnecting_message = 0x7f0a06c0;

  public static final int tv_recording = 0x7f0a06c1;

  public static final int tv_redeem_coin = 0x7f0a06c2;

  public static final int tv_redeemed_amount = 0x7f0a06c3;

  public static final int tv_regular_coins = 0x7f0a06c4;

  public static final int tv_reply_message_other = 0x7f0a06c5;

  public static final int tv_reply_message_self = 0x7f0a06c6;

  public static final int tv_reply_text_over_input = 0x7f0a06c7;

  public static final int tv_report = 0x7f0a06c8;

  public static final int tv_request_text = 0x7f0a06c9;

  public static final int tv_reword_coin = 0x7f0a06ca;

  /**
   * Position 1739 (0x6cb); five tv_roomActivity_ fields run to 0x6cf.
   */
  public static final int tv_roomActivity_audience = 0x7f0a06cb;

  public static final int tv_roomActivity_coin = 0x7f0a06cc;

  public static final int tv_roomActivity_connection = 0x7f0a06cd;

  public static final int tv_roomActivity_speaking_now = 0x7f0a06ce;

  public static final int tv_roomActivity_title = 0x7f0a06cf;

  public static final int tv_roomItem_peopleCount = 0x7f0a06d0;

  public static final int tv_roomItem_userName = 0x7f0a06d1;

  public static final int tv_room_loader = 0x7f0a06d2;

  /**
   * Position 1747 (0x6d3); tv_scheduleItem_callTime and three tv_schedule_ fields follow to 0x6d7.
   */
  public static final int tv_schedule = 0x7f0a06d3;

  public static final int tv_scheduleItem_callTime = 0x7f0a06d4;

  public static final int tv_schedule_call = 0x7f0a06d5;

  public static final int tv_schedule_callTime = 0x7f0a06d6;

  public static final int tv_schedule_gender = 0x7f0a06d7;

  public static final int tv_second_description = 0x7f0a06d8;

  public static final int tv_self_coins_message = 0x7f0a06d9;

  /**
   * Position 1754 (0x6da), first of five tv_speakerAction_ fields ending at 0x6de.
   */
  public static final int tv_speakerAction_age = 0x7f0a06da;

  public static final int tv_speakerAction_bio = 0x7f0a06db;

  public static final int tv_speakerAction_follow_ = 0x7f0a06dc;

  public static final int tv_speakerAction_location = 0x7f0a06dd;

  public static final int tv_speakerAction_userName = 0x7f0a06de;

  public static final int tv_t_c = 0x7f0a06df;

  public static final int tv_terms_and_conditions = 0x7f0a06e0;

  public static final int tv_text_chat = 0x7f0a06e1;

  public static final int tv_third_description = 0x7f0a06e2;

  public static final int tv_time = 0x7f0a06e3;

  public static final int tv_time_of_message = 0x7f0a06e4;

  public static final int tv_time_period = 0x7f0a06e5;

  public static final int tv_time_processing = 0x7f0a06e6;

  public static final int tv_time_processing_other = 0x7f0a06e7;

  /**
   * Position 1768 (0x6e8). Other call timer fields have their own numbers:
   * tv_videoCallFrag_timer_for_call at 0x6f4 and tv_video_timer_for_call at 0x6fa.
   */
  public static final int tv_timer_for_call = 0x7f0a06e8;

  public static final int tv_timer_for_understand = 0x7f0a06e9;

  public static final int tv_toast_message = 0x7f0a06ea;

  public static final int tv_total_coins = 0x7f0a06eb;

  public static final int tv_transaction_id = 0x7f0a06ec;

  public static final int tv_transaction_id_text = 0x7f0a06ed;

  public static final int tv_transactions_coins_charge = 0x7f0a06ee;

  public static final int tv_user_name = 0x7f0a06ef;

  public static final int tv_user_offline = 0x7f0a06f0;

  /**
   * Position 1777 (0x6f1), decimal 2131363569.
   */
  public static final int tv_videoCallFrag_age_gender = 0x7f0a06f1;

  public static final int tv_videoCallFrag_connecting = 0x7f0a06f2;

  public static final int tv_videoCallFrag_name = 0x7f0a06f3;

  public static final int tv_videoCallFrag_timer_for_call = 0x7f0a06f4;

  public static final int tv_video_chat = 0x7f0a06f5;

  public static final int tv_video_room_list_author = 0x7f0a06f6;

  public static final int tv_video_room_list_title = 0x7f0a06f7;

  public static final int tv_video_start = 0x7f0a06f8;

  public static final int tv_video_start_time = 0x7f0a06f9;

  public static final int tv_video_timer_for_call = 0x7f0a06fa;

  public static final int tv_voice = 0x7f0a06fb;

  public static final int tv_watchItem_peopleCount = 0x7f0a06fc;

  public static final int tv_watch_N_chat_chatEndedConatainer = 0x7f0a06fd;

  public static final int tv_watch_and_chat_friends_to_watch = 0x7f0a06fe;

  /**
   * Position 1791 (0x6ff), decimal 2131363583, the last value below 0x700.
   */
  public static final int tv_watch_and_chat_text = 0x7f0a06ff;

  /**
   * Position 1792 (0x700), decimal 2131363584, the last carry into the second hex digit of the low
   * half in this table.
   */
  public static final int tv_watch_and_chat_user_new_admin = 0x7f0a0700;

  public static final int tv_watch_and_chat_user_status = 0x7f0a0701;

  public static final int tv_watch_n_chat_play_pause = 0x7f0a0702;

  public static final int tv_watch_n_chat_video_current_duration = 0x7f0a0703;

  public static final int tv_watch_n_chat_video_duration = 0x7f0a0704;

  /**
   * tvf_claim_day and tvf_day_count are 0x705 and 0x706; the tvf_ prefix stands as written.
   */
  public static final int tvf_claim_day = 0x7f0a0705;

  public static final int tvf_day_count = 0x7f0a0706;

  /**
   * Position 1799 (0x707). checked is 0x166, so unchecked − checked = 1441.
   */
  public static final int unchecked = 0x7f0a0707;

  public static final int uniform = 0x7f0a0708;

  public static final int unknown = 0x7f0a0709;

  public static final int unlabeled = 0x7f0a070a;

  public static final int up = 0x7f0a070b;

  public static final int useLogo = 0x7f0a070c;

  /**
   * Position 1805 (0x70d); five more user fields follow to userTransactions at 0x712.
   */
  public static final int userEditProfileActivity = 0x7f0a070d;

  public static final int userProfileFrag = 0x7f0a070e;

  public static final int userProfileFrag_adView = 0x7f0a070f;

  public static final int userProfileHoseFrag = 0x7f0a0710;

  public static final int userProfileIndFrag = 0x7f0a0711;

  public static final int userTransactions = 0x7f0a0712;

  public static final int video = 0x7f0a0713;

  public static final int videoCallMainFrag = 0x7f0a0714;

  public static final int videoView_watch_and_chat = 0x7f0a0715;

  public static final int video_container = 0x7f0a0716;

  /**
   * view through view5 are 0x717 to 0x71b, so viewN = view + (N − 1) for N from 2 to 5.
   */
  public static final int view = 0x7f0a0717;

  public static final int view2 = 0x7f0a0718;

  public static final int view3 = 0x7f0a0719;

  public static final int view4 = 0x7f0a071a;

  public static final int view5 = 0x7f0a071b;

  /**
   * Eleven viewPager fields, including viewPagerhost_mainActivity_mainContainer, run from 0x71c to
   * 0x726.
   */
  public static final int viewPager_chatParentFrag_parentFrag = 0x7f0a071c;

  public static final int viewPager_chatProfileFrag_imageSlider = 0x7f0a071d;

  public static final int viewPager_createFeedParentFrag_viewPager = 0x7f0a071e;

  public static final int viewPager_feedNewFrag_recycler = 0x7f0a071f;

  public static final int viewPager_followActivity_parentFrag = 0x7f0a0720;

  public static final int viewPager_item_qna_imageSlider = 0x7f0a0721;

  public static final int viewPager_mainActivity_mainContainer = 0x7f0a0722;

  public static final int viewPager_qnaUserDeatilFrag_imageSlider = 0x7f0a0723;

  public static final int viewPager_signinActivity_viewpager = 0x7f0a0724;

  public static final int viewPager_userProfileFrag_imageSlider = 0x7f0a0725;

  public static final int viewPagerhost_mainActivity_mainContainer = 0x7f0a0726;

  /**
   * Position 1831 (0x727), decimal 2131363623.
   */
  public static final int viewPrefrence = 0x7f0a0727;

  public static final int view_alertFrag_new_update = 0x7f0a0728;

  public static final int view_audio_call = 0x7f0a0729;

  public static final int view_close = 0x7f0a072a;

  public static final int view_editProfileBottomSheet_top = 0x7f0a072b;

  /**
   * view_fake_line, _other and _self are 0x72c to 0x72e.
   */
  public static final int view_fake_line = 0x7f0a072c;

  public static final int view_fake_line_other = 0x7f0a072d;

  public static final int view_fake_line_self = 0x7f0a072e;

  public static final int view_finder = 0x7f0a072f;

  public static final int view_line = 0x7f0a0730;

  public static final int view_line_about_me = 0x7f0a0731;

  public static final int view_line_interests = 0x7f0a0732;

  public static final int view_line_philosophy = 0x7f0a0733;

  public static final int view_messageHeaderLayout_date = 0x7f0a0734;

  public static final int view_next = 0x7f0a0735;

  public static final int view_offset_helper = 0x7f0a0736;

  public static final int view_paymentMethod_seperator = 0x7f0a0737;

  public static final int view_previous = 0x7f0a0738;

  public static final int view_profileHeaderRecyclerView_seperator = 0x7f0a0739;

  public static final int view_progress = 0x7f0a073a;

  public static final int view_progress_line = 0x7f0a073b;

  public static final int view_top = 0x7f0a073c;

  public static final int viewpager_chatFrag_icebreakers = 0x7f0a073d;

  /**
   * Position 1854 (0x73e). gone and invisible are 0x275 and 0x319; visible − invisible = 1061.
   */
  public static final int visible = 0x7f0a073e;

  public static final int visible_removing_fragment_view_tag = 0x7f0a073f;

  /**
   * Position 1856 (0x740), decimal 2131363648.
   */
  public static final int walletActivity_adView = 0x7f0a0740;

  public static final int warning_message = 0x7f0a0741;

  public static final int watchFrag = 0x7f0a0742;

  public static final int watch_together_remove = 0x7f0a0743;

  public static final int watch_together_send_chat_request = 0x7f0a0744;

  public static final int webView_YouTubeActivity_webView = 0x7f0a0745;

  /**
   * Position 1862 (0x746), eight below the last field.
   */
  public static final int webView_audioCallFrag_game = 0x7f0a0746;

  public static final int webView_stripeBillingActivity_webView = 0x7f0a0747;

  /**
   * Position 1864 (0x748); withText and withinBounds follow at 0x749 and 0x74a.
   */
  public static final int wide = 0x7f0a0748;

  public static final int withText = 0x7f0a0749;

  public static final int withinBounds = 0x7f0a074a;

  /**
   * Position 1867 (0x74b); wrap_content and wrap_reverse follow at 0x74c and 0x74d.
   */
  public static final int wrap = 0x7f0a074b;

  public static final int wrap_content = 0x7f0a074c;

  public static final int wrap_reverse = 0x7f0a074d;

  /**
   * Position 1870 (0x74e), decimal 2131363662, the highest value, so the run holds 1871 entries.
   * The low half can reach 0xffff, leaving 65535 − 1870 = 63665 further values before the next one
   * would carry into the upper half and make it 0x7f0b.
   */
  public static final int zero_corner_chip = 0x7f0a074e;
}
