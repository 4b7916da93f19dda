package a1.b2;

/**
 * Hidden-string accessor. Its table is not part of this build, so it decodes nothing: each index
 * gives a stable opaque key, the same on every call.
 */
public final class c3 {
    private c3() {
    }

    public static String d4(int index) {
        return "a1b2c3." + Integer.toString(index, 36);
    }
}
