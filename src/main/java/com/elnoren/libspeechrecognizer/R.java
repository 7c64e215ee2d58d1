package com.elnoren.libspeechrecognizer;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int customer_dialog_bg_color = 0x7f060125;
        public static final int normal_blue = 0x7f060244;
        public static final int trans_black = 0x7f0602de;

        private color() {
        }
    }

    public static final class drawable {
        public static final int customer_dialog_bg = 0x7f0803da;
        public static final int icon_audio_record = 0x7f080875;
        public static final int icon_audio_record_disable = 0x7f080876;
        public static final int voice_input_more_1 = 0x7f08106c;
        public static final int voice_input_more_2 = 0x7f08106d;
        public static final int voice_input_more_3 = 0x7f08106e;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btnRecordLeft = 0x7f0901bf;
        public static final int btnRecordRight = 0x7f0901c0;
        public static final int rbvRecord = 0x7f090df7;
        public static final int tvTime = 0x7f091558;
        public static final int tvVoiceText = 0x7f0915aa;

        private id() {
        }
    }

    public static final class layout {
        public static final int layout_record_panel = 0x7f0b063a;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f0090;
        public static final int can_speak_times = 0x7f0f019f;
        public static final int cancel = 0x7f0f01a0;
        public static final int clear = 0x7f0f025e;
        public static final int no_content = 0x7f0f0920;
        public static final int please_speak = 0x7f0f0bd8;
        public static final int push_to_talk = 0x7f0f0c19;
        public static final int send = 0x7f0f0d80;
        public static final int yes = 0x7f0f113f;

        private string() {
        }
    }

    public static final class style {
        public static final int record_recognizer_dialog = 0x7f1002d4;

        private style() {
        }
    }
}
