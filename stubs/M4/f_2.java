package M4;

/** Stand-in for the Flutter engine's FlutterLoader. */
public final class f_2 {
    /** getLookupKeyForAsset: where a Flutter asset lies among the app's assets. */
    public String b(String asset) {
        return "flutter_assets/" + asset;
    }
}
