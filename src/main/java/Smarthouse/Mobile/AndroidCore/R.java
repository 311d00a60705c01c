package Smarthouse.Mobile.AndroidCore;

public final class R {
	public static final class string {
		public static final int app_name = 2131099675;
		public static final int hello = 2131099742;
	}
	public static final class layout {
		public static final int main = 2130903042;
	}
	public static final class drawable {
		public static final int icon = 2130837733;
	}
}
