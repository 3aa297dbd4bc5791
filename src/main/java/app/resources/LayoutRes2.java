package app.resources;

/**
 * Layout resource ids, each read from the generated R when the class loads.
 */
public abstract class LayoutRes2 {

    public static int itemCustomSticker = R.layout.item_custom_sticker;
    public static int itemCustomStickerAdd = R.layout.item_custom_sticker_add;
    public static int itemSticker = R.layout.item_sticker;
    public static int itemStickerTitle = R.layout.item_sticker_title;
}
