package com.norrelia.waveview;

public final class R {
    /**
     * No constructor for utility classes, do nothing
     */
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f110078;

        private string() {
        }
    }

    public static final class attr {
        public static final int waveAmplitude = 0x7f040248;

        public static final int waveBackgroundColor = 0x7f040249;

        public static final int waveColor = 0x7f04024a;

        public static final int waveDensity = 0x7f04024b;

        public static final int waveFrequency = 0x7f04024c;

        public static final int waveNumberOfWaves = 0x7f04024d;

        public static final int wavePhaseShift = 0x7f04024e;

        public static final int wavePrimaryLineWidth = 0x7f04024f;

        public static final int waveSecondaryLineWidth = 0x7f040250;

        public static final int waveXAxisPositionMultiplier = 0x7f040251;

        /**
         * No constructor for utility classes, do nothing
         */
        private attr() {
        }
    }

    public static final class styleable {
        /*
          Attributes of WaveView, in the order of the WaveView_* offsets below.
          Use Context.obtainStyledAttributes() to get the TypedArray of values.
         */
        public static final int[] WaveView = {
                0x7f040248, 0x7f040249, 0x7f04024a, 0x7f04024b,
                0x7f04024c, 0x7f04024d, 0x7f04024e, 0x7f04024f,
                0x7f040250, 0x7f040251
        };

        /**
         * <p> This symbol is the offset where the {@link com.norrelia.waveview.R.attr#waveAmplitude} attribute's value can be found in the {@link #WaveView} array.
         *
         * @attr name com.norrelia.waveview:waveAmplitude
         */
        public static final int WaveView_waveAmplitude = 0;

        /**
         * <p> This symbol is the offset where the {@link com.norrelia.waveview.R.attr#waveBackgroundColor} attribute's value can be found in the {@link #WaveView} array.
         *
         * @attr name com.norrelia.waveview:waveBackgroundColor
         */
        public static final int WaveView_waveBackgroundColor = 1;

        /**
         * <p> This symbol is the offset where the {@link com.norrelia.waveview.R.attr#waveColor} attribute's value can be found in the {@link #WaveView} array.
         *
         * @attr name com.norrelia.waveview:waveColor
         */
        public static final int WaveView_waveColor = 2;

        /**
         * <p> This symbol is the offset where the {@link com.norrelia.waveview.R.attr#waveDensity} attribute's value can be found in the {@link #WaveView} array.
         *
         * @attr name com.norrelia.waveview:waveDensity
         */
        public static final int WaveView_waveDensity = 3;

        /**
         * <p> This symbol is the offset where the {@link com.norrelia.waveview.R.attr#waveFrequency} attribute's value can be found in the {@link #WaveView} array.
         *
         * @attr name com.norrelia.waveview:waveFrequency
         */
        public static final int WaveView_waveFrequency = 4;

        /**
         * <p> This symbol is the offset where the {@link com.norrelia.waveview.R.attr#waveNumberOfWaves} attribute's value can be found in the {@link #WaveView} array.
         *
         * @attr name com.norrelia.waveview:waveNumberOfWaves
         */
        public static final int WaveView_waveNumberOfWaves = 5;

        /**
         * <p> This symbol is the offset where the {@link com.norrelia.waveview.R.attr#wavePhaseShift} attribute's value can be found in the {@link #WaveView} array.
         *
         * @attr name com.norrelia.waveview:wavePhaseShift
         */
        public static final int WaveView_wavePhaseShift = 6;

        /**
         * <p> This symbol is the offset where the {@link com.norrelia.waveview.R.attr#wavePrimaryLineWidth} attribute's value can be found in the {@link #WaveView} array.
         *
         * @attr name com.norrelia.waveview:wavePrimaryLineWidth
         */
        public static final int WaveView_wavePrimaryLineWidth = 7;

        /**
         * <p> This symbol is the offset where the {@link com.norrelia.waveview.R.attr#waveSecondaryLineWidth} attribute's value can be found in the {@link #WaveView} array.
         *
         * @attr name com.norrelia.waveview:waveSecondaryLineWidth
         */
        public static final int WaveView_waveSecondaryLineWidth = 8;

        /**
         * <p> This symbol is the offset where the {@link com.norrelia.waveview.R.attr#waveXAxisPositionMultiplier} attribute's value can be found in the {@link #WaveView} array.
         *
         * @attr name com.norrelia.waveview:waveXAxisPositionMultiplier
         */
        public static final int WaveView_waveXAxisPositionMultiplier = 9;

        /**
         * No constructor for utility classes, do nothing
         */
        private styleable() {
        }
    }
}
