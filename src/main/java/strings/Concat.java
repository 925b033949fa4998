package strings;

public abstract class Concat {
    /**
     * For example ("index: ", ", size: ", 3, 2) gives "index: 3, size: 2".
     */
    public static String join(String first, String second, int firstValue, int secondValue) {
        return first + firstValue + second + secondValue;
    }
}
