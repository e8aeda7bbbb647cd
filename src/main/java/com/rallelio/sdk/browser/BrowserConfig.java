/*
 * Immutable holder for a publisher reference, title and subtitle. Instances are created only
 * through the nested Builder: its setters chain and build() passes along whatever values are set
 * at that moment. Any value never set stays null.
 */
package com.rallelio.sdk.browser;

public class BrowserConfig {

	private final String pubRef;
	private final String subtitle;
	private final String title;

	private BrowserConfig(String pubRef, String title, String subtitle) {
		this.pubRef = pubRef;
		this.title = title;
		this.subtitle = subtitle;
	}

	public String getPubRef() {
		return pubRef;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Builder class for the BrowserConfig
	 */
	public static class Builder {

		private String pubRef;
		private String subtitle;
		private String title;

		/**
		 * Each call makes a new config from the current builder fields, so setter calls after
		 * build() do not change configs already built.
		 */
		public BrowserConfig build() {
			return new BrowserConfig(pubRef, title, subtitle);
		}

		public Builder setPubRef(String pubRef) {
			this.pubRef = pubRef;
			return this;
		}

		public Builder setSubtitle(String subtitle) {
			this.subtitle = subtitle;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
	}
}
