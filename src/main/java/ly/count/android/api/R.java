package ly.count.android.api;

public final class R {

	public static final class string {
    public static final int app_name 			= 0x7f0c0022;
    public static final int hello 				= 0x7f0c004c;
}

public static final class layout {
	public static final int main = 0x7f030026;
}

public static final class drawable {
	public static final int ic_launcher = 0x7f02005f;
}
}
