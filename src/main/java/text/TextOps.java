package text;

public abstract class TextOps {
    /**
     * The text before the first delimiter, or all of it when there is none.
     */
    public static String substringBefore(String text, char delimiter) {
        int index = text.indexOf(delimiter);
        return index == -1 ? text : text.substring(0, index);
    }
}
