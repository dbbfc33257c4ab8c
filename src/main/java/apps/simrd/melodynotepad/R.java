package apps.simrd.melodynotepad;

/**
 * Resource IDs. Android regenerates R.java from the resources in the
 * res/ directory at build time.
 */
public final class R {

    private R() {}  // Prevent instantiation

    public static final class array {
        public static final int melody_key_values = 2130903040;

        private array() {}
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int blue = 2131099682;
        public static final int dark_cyan = 2131099695;
        public static final int dark_gray = 2131099696;
        public static final int dark_green = 2131099697;
        public static final int green = 2131099744;
        public static final int light_blue = 2131099747;
        public static final int light_brown = 2131099748;
        public static final int light_cyan = 2131099749;
        public static final int light_gray = 2131099750;
        public static final int light_green = 2131099751;
        public static final int light_pink = 2131099752;
        public static final int medium_gray = 2131100218;
        public static final int medium_yellow = 2131100219;
        public static final int purple_200 = 2131100285;
        public static final int purple_500 = 2131100286;
        public static final int purple_700 = 2131100287;
        public static final int purple_900 = 2131100288;
        public static final int sky_blue = 2131100295;
        public static final int teal_200 = 2131100302;
        public static final int teal_700 = 2131100303;
        public static final int white = 2131100306;
        public static final int yellow = 2131100307;

        private color() {}
    }

    public static final class drawable {
        public static final int acc_flat_tr = 2131230840;
        public static final int acc_flat_white_tr = 2131230841;
        public static final int acc_natural_tr = 2131230842;
        public static final int acc_natural_white_tr = 2131230843;
        public static final int acc_sharp_tr = 2131230844;
        public static final int acc_sharp_white_tr = 2131230845;
        public static final int ic_launcher_background = 2131230865;
        public static final int ic_launcher_foreground = 2131230866;
        public static final int note_16th_2beams_left_tr = 2131230934;
        public static final int note_16th_stem_down_tr = 2131230935;
        public static final int note_16th_stem_up_tr = 2131230936;
        public static final int note_32th_stem_down_tr = 2131230937;
        public static final int note_32th_stem_up_tr = 2131230938;
        public static final int note_64th_stem_down_tr = 2131230939;
        public static final int note_64th_stem_up_tr = 2131230940;
        public static final int note_8th_beam_left_tr = 2131230941;
        public static final int note_8th_stem_down_tr = 2131230942;
        public static final int note_8th_stem_up_tr = 2131230943;
        public static final int note_half_stem_down_tr = 2131230944;
        public static final int note_half_stem_up_tr = 2131230945;
        public static final int note_quarter_stem_down_tr = 2131230946;
        public static final int note_quarter_stem_up_tr = 2131230947;
        public static final int note_tie_stem_up_white_tr = 2131230948;
        public static final int note_whole_tr = 2131230949;
        public static final int notes_8th16th_beamed_tr = 2131230950;
        public static final int notes_8th_beamed_white_tr = 2131230951;
        public static final int piano_clock = 2131230964;
        public static final int rest_16th_tr = 2131230965;
        public static final int rest_32th_tr = 2131230966;
        public static final int rest_64th_tr = 2131230967;
        public static final int rest_8th_tr = 2131230968;
        public static final int rest_quarter_tr = 2131230969;
        public static final int triplet_8th_white_tr = 2131230973;
        public static final int volta_bracket_1_white_tr = 2131230974;
        public static final int volta_bracket_2_white_tr = 2131230975;

        private drawable() {}
    }

    public static final class id {
        // Main activity views
        public static final int notepadview = 2131296619;
        public static final int toolbarsview = 2131296806;
        public static final int toolbarsAccidentals = 2131296805;
        public static final int layoutMain = 2131296533;
        public static final int layoutTopMenuBar = 2131296534;
        public static final int layoutButtonDelete = 2131296532;
        public static final int seekBarMeasureNum = 2131296701;

        // Menu items
        public static final int action_file_open = 2131296319;
        public static final int action_file_save = 2131296320;
        public static final int action_file_export = 2131296318;
        public static final int action_melody_key = 2131296326;
        public static final int action_settings = 2131296334;
        public static final int action_help = 2131296323;
        public static final int action_new_melody = 2131296332;
        public static final int action_manage_melodies = 2131296325;
        public static final int action_genre_select = 2131296321;
        public static final int action_genres_define = 2131296322;
        public static final int action_author = 2131296307;
        public static final int action_title = 2131296336;
        public static final int action_play_speed = 2131296333;

        // Dialog controls
        public static final int listviewSelection = 2131296543;
        public static final int spinner_melody_key = 2131296725;
        public static final int radioGenre1 = 2131296647;
        public static final int radioGenre2 = 2131296648;
        public static final int radioGenre3 = 2131296649;
        public static final int radioGenre4 = 2131296650;
        public static final int radioGenre5 = 2131296651;
        public static final int radioGroupGenre = 2131296652;
        public static final int radioSpeedSlow = 2131296656;
        public static final int radioSpeedMedium = 2131296655;
        public static final int radioSpeedFast = 2131296654;
        public static final int radioGroupPlaySpeed = 2131296653;
        public static final int checkBoxPianoSoundsOnNewNote = 2131296401;
        public static final int checkBoxPianoSoundsOnSetCursor = 2131296402;
        public static final int editTitle = 2131296470;
        public static final int editAuthor = 2131296462;
        public static final int editFileName = 2131296464;
        public static final int buttonGo = 2131296378;
        public static final int buttonCancelTitle = 2131296369;
        public static final int buttonTitleOk = 2131296388;
        public static final int buttonCancelAuthor = 2131296368;
        public static final int buttonAuthorOk = 2131296367;
        public static final int buttonDuplicateMelody = 2131296373;
        public static final int buttonDeleteMelodies = 2131296372;
        public static final int buttonNewFileCancel = 2131296381;
        public static final int buttonNewFileOK = 2131296382;
        public static final int buttonSettingsOk = 2131296387;
        public static final int buttonSettingsCancel = 2131296386;
        public static final int buttonGenreOk = 2131296375;
        public static final int buttonGenreCancel = 2131296374;
        public static final int buttonGenresOk = 2131296377;
        public static final int buttonGenresCancel = 2131296376;
        public static final int buttonMelodyKeyOk = 2131296380;
        public static final int buttonMelodyKeyCancel = 2131296379;
        public static final int buttonPlaySpeedOk = 2131296385;
        public static final int buttonPlaySpeedCancel = 2131296384;
        public static final int editGenre1 = 2131296465;
        public static final int editGenre2 = 2131296466;
        public static final int editGenre3 = 2131296467;
        public static final int editGenre4 = 2131296468;
        public static final int editGenre5 = 2131296469;
        public static final int textViewCreateDirTitle = 2131296769;
        public static final int textViewEnterDirname = 2131296770;
        public static final int textViewGenre1 = 2131296771;
        public static final int textViewGenre2 = 2131296772;
        public static final int textViewGenre3 = 2131296773;
        public static final int textViewGenre4 = 2131296774;
        public static final int textViewGenre5 = 2131296775;
        public static final int textViewGoToMeasure = 2131296776;
        public static final int textViewMeasureNum = 2131296777;
        public static final int textViewTempoTitle = 2131296789;
        public static final int textViewTitle = 2131296790;
        public static final int separatorLine = 2131296705;
        public static final int separatorLine1 = 2131296706;
        public static final int separatorLine2 = 2131296707;

        // Clipboard menu
        public static final int export_to_clipboard = 2131296481;
        public static final int save_to_clipboard = 2131296668;
        public static final int get_from_clipboard = 2131296499;
        public static final int buttonClipboardSave = 2131296371;
        public static final int buttonClipboardCancel = 2131296370;
        public static final int editClipboardSaveComment = 2131296463;

        // General TextView
        public static final int textView = 2131296768;

        // Attribute menu tap targets
        public static final int textViewMenuAttributes = 2131296778;
        public static final int textViewMenuUndo = 2131296786;
        public static final int textViewMenuCut = 2131296780;
        public static final int textViewMenuCopy = 2131296779;
        public static final int textViewMenuPaste = 2131296784;
        public static final int textViewMenuKey = 2131296783;
        public static final int textViewMenuTrigram = 2131296785;
        public static final int textViewMenuFile = 2131296781;
        public static final int textViewMenuGoMeasure = 2131296782;
        public static final int textViewNumDaysSpacer1 = 2131296787;
        public static final int textViewNumDaysSpacer2 = 2131296788;

        private id() {}
    }

    public static final class layout {
        public static final int activity_listview_selection = 2131492892;
        public static final int activity_main_phone = 2131492893;
        public static final int activity_main_tablet = 2131492894;
        public static final int dialog_author = 2131492911;
        public static final int dialog_clipboard_save = 2131492912;
        public static final int dialog_genre_select = 2131492913;
        public static final int dialog_genres_define = 2131492914;
        public static final int dialog_go_measure = 2131492915;
        public static final int dialog_melody_key = 2131492916;
        public static final int dialog_new_file = 2131492917;
        public static final int dialog_settings = 2131492918;
        public static final int dialog_speed = 2131492919;
        public static final int dialog_title = 2131492920;

        private layout() {}
    }

    public static final class menu {
        public static final int menu_attributes = 2131623936;
        public static final int menu_file = 2131623937;
        public static final int menu_trigram = 2131623938;

        private menu() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_round = 2131689473;
        public static final int melodypad = 2131689474;

        private mipmap() {}
    }

    public static final class raw {
        public static final int melodynotepad_help = 2131820544;
        public static final int piano_a3 = 2131820545;
        public static final int piano_a3sharp = 2131820546;
        public static final int piano_a4 = 2131820547;
        public static final int piano_a4sharp = 2131820548;
        public static final int piano_a5 = 2131820549;
        public static final int piano_a5sharp = 2131820550;
        public static final int piano_a6 = 2131820551;
        public static final int piano_a6sharp = 2131820552;
        public static final int piano_b3 = 2131820553;
        public static final int piano_b4 = 2131820554;
        public static final int piano_b5 = 2131820555;
        public static final int piano_b6 = 2131820556;
        public static final int piano_c3 = 2131820557;
        public static final int piano_c3sharp = 2131820558;
        public static final int piano_c4 = 2131820559;
        public static final int piano_c4sharp = 2131820560;
        public static final int piano_c5 = 2131820561;
        public static final int piano_c5sharp = 2131820562;
        public static final int piano_c6 = 2131820563;
        public static final int piano_c6sharp = 2131820564;
        public static final int piano_d3 = 2131820565;
        public static final int piano_d3sharp = 2131820566;
        public static final int piano_d4 = 2131820567;
        public static final int piano_d4sharp = 2131820568;
        public static final int piano_d5 = 2131820569;
        public static final int piano_d5sharp = 2131820570;
        public static final int piano_d6 = 2131820571;
        public static final int piano_d6sharp = 2131820572;
        public static final int piano_e3 = 2131820573;
        public static final int piano_e4 = 2131820574;
        public static final int piano_e5 = 2131820575;
        public static final int piano_e6 = 2131820576;
        public static final int piano_f3 = 2131820577;
        public static final int piano_f3sharp = 2131820578;
        public static final int piano_f4 = 2131820579;
        public static final int piano_f4sharp = 2131820580;
        public static final int piano_f5 = 2131820581;
        public static final int piano_f5sharp = 2131820582;
        public static final int piano_f6 = 2131820583;
        public static final int piano_f6sharp = 2131820584;
        public static final int piano_g3 = 2131820585;
        public static final int piano_g3sharp = 2131820586;
        public static final int piano_g4 = 2131820587;
        public static final int piano_g4sharp = 2131820588;
        public static final int piano_g5 = 2131820589;
        public static final int piano_g5sharp = 2131820590;
        public static final int piano_g6 = 2131820591;
        public static final int piano_g6sharp = 2131820592;
        public static final int silence = 2131820593;

        private raw() {}
    }

    public static final class string {
        public static final int app_name = 2131886108;

        private string() {}
    }

    public static final class style {
        public static final int Theme_MelodyNotepad = 2131952226;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082689;

        private xml() {}
    }
}
