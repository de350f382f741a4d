package cn.iwgang.countdownview;

/**
 * Stand-in for the countdown widget's display settings: which of days, hours and milliseconds
 * are shown. Built by {@link c}.
 */
public class d {
	final boolean showDays, showHours, showMillis;

	d(boolean showDays, boolean showHours, boolean showMillis) {
		this.showDays = showDays;
		this.showHours = showHours;
		this.showMillis = showMillis;
	}

	public static class c {
		private boolean showDays = true, showHours = true, showMillis = false;

		public c a(boolean show) {
			showDays = show;
			return this;
		}

		public c b(boolean show) {
			showHours = show;
			return this;
		}

		public c c(boolean show) {
			showMillis = show;
			return this;
		}

		public d a() {
			return new d(showDays, showHours, showMillis);
		}
	}
}
