/*
 * Two boolean options built through Builder. builder() presets flagOne to true and flagTwo to
 * false. build() copies the builder's working instance, so setter calls made on the same builder
 * afterwards don't change options that were already built.
 */
package app.core;

public final class FlagOptions {

	private boolean flagOne;
	private boolean flagTwo;

	public static Builder builder() {
		Builder builder = new Builder();
		builder.setFlagOne(true);
		builder.setFlagTwo(false);
		return builder;
	}

	public static FlagOptions createDefault() {
		return builder().build();
	}

	private FlagOptions() {
	}

	private FlagOptions(FlagOptions other) {
		this();
		flagOne = other.flagOne;
		flagTwo = other.flagTwo;
	}

	public static class Builder {
		private FlagOptions options = new FlagOptions();

		Builder() {

		}

		public FlagOptions build() {
			return new FlagOptions(options);
		}

		public Builder setFlagTwo(boolean flagTwo) {
			this.options.flagTwo = flagTwo;
			return this;
		}

		public Builder setFlagOne(boolean flagOne) {
			this.options.flagOne = flagOne;
			return this;
		}
	}
}
