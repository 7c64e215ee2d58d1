package pl.droidsonroids.gif;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] GifTextureView;
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifView;
        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount = 1;

        private styleable() {
        }

        static {
            GifTextureView = new int[]{2130968934, 2130968998};
            GifView = new int[]{2130968931, 2130969162};
        }
    }

    public static final class attr {
        public static final int freezesAnimation = 2130968931;
        public static final int gifSource = 2130968934;
        public static final int isOpaque = 2130968998;
        public static final int loopCount = 2130969162;

        private attr() {
        }
    }
}
