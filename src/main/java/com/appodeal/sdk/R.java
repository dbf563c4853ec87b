package com.appodeal.sdk;

/**
 * Auto-generated resource identifiers.
 */
public final class R {

	private R() {}

	public static final class attr {

		private attr() {}

		/**
		 * Background color for the ad attribution.
		 */
		public static final int adAttributionBackgroundColor = 2130968617;
		public static final int adAttributionTextColor = 2130968618;
		public static final int adAttributionViewId = 2130968619;
		public static final int adChoicePosition = 2130968620;
		public static final int callToActionTextSizeSp = 2130968819;
		public static final int callToActionViewId = 2130968820;
		public static final int descriptionViewId = 2130969074;
		public static final int descriptionViewTextSizeSp = 2130969075;
		public static final int iconViewId = 2130969346;

		/**
		 * Desired size of the Icon
		 */
		public static final int iconViewSizeDp = 2130969347;
		public static final int mediaViewId = 2130969632;
		public static final int ratingViewId = 2130969879;
		public static final int titleViewId = 2130970223;
		public static final int titleViewTextSizeSp = 2130970224;
	}

	public static final class drawable {

		private drawable() {}

		public static final int apd_ad_choice_preview = 2131230856;
		public static final int apd_icon_preview = 2131230860;
		public static final int apd_media_preview = 2131230861;
	}

	public static final class id {

		private id() {}

		public static final int end_bottom = 2131362609;
		public static final int end_top = 2131362614;
		public static final int start_bottom = 2131363942;
		public static final int start_top = 2131363944;
	}

	public static final class styleable {

		private styleable() {}

		public static final int[] NativeAdView = { 2130968619, 2130968620, 2130968820, 2130969074, 2130969346, 2130969632, 2130969879, 2130970223 };

		/**
		 * @attr ref R.styleable#NativeAdView_adAttributionViewId
		 */
		public static final int NativeAdView_adAttributionViewId = 0;

		/**
		 * @attr ref R.styleable#NativeAdView_adChoicePosition
		 */
		public static final int NativeAdView_adChoicePosition = 1;

		/**
		 * @attr ref R.styleable#NativeAdView_callToActionViewId
		 */
		public static final int NativeAdView_callToActionViewId = 2;

		/**
		 * @attr ref R.styleable#NativeAdView_descriptionViewId
		 */
		public static final int NativeAdView_descriptionViewId = 3;

		/**
		 * @attr ref R.styleable#NativeAdView_iconViewId
		 */
		public static final int NativeAdView_iconViewId = 4;

		/**
		 * @attr ref R.styleable#NativeAdView_mediaViewId
		 */
		public static final int NativeAdView_mediaViewId = 5;

		/**
		 * @attr ref R.styleable#NativeAdView_ratingViewId
		 */
		public static final int NativeAdView_ratingViewId = 6;

		/**
		 * @attr ref R.styleable#NativeAdView_titleViewId
		 */
		public static final int NativeAdView_titleViewId = 7;
		public static final int[] NativeAdViewTemplate = { 2130968617, 2130968618, 2130968819, 2130969075, 2130969347, 2130970224 };

		/**
		 * @attr ref R.styleable#NativeAdViewTemplate_adAttributionBackgroundColor
		 */
		public static final int NativeAdViewTemplate_adAttributionBackgroundColor = 0;

		/**
		 * @attr ref R.styleable#NativeAdViewTemplate_adAttributionTextColor
		 */
		public static final int NativeAdViewTemplate_adAttributionTextColor = 1;

		/**
		 * @attr ref R.styleable#NativeAdViewTemplate_callToActionTextSizeSp
		 */
		public static final int NativeAdViewTemplate_callToActionTextSizeSp = 2;

		/**
		 * @attr ref R.styleable#NativeAdViewTemplate_descriptionViewTextSizeSp
		 */
		public static final int NativeAdViewTemplate_descriptionViewTextSizeSp = 3;

		/**
		 * @attr ref R.styleable#NativeAdViewTemplate_iconViewSizeDp
		 */
		public static final int NativeAdViewTemplate_iconViewSizeDp = 4;

		/**
		 * @attr ref R.styleable#NativeAdViewTemplate_titleViewTextSizeSp
		 */
		public static final int NativeAdViewTemplate_titleViewTextSizeSp = 5;
	}
}
