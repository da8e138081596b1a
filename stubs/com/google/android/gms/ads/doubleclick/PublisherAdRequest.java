package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for Google Mobile Ads' DFP ad request: carries no targeting.
 */
public final class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static final class Builder {

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
