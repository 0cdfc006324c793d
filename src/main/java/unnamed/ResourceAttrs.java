package unnamed;

/**
 * Holds constant int tables grouped in the nested Styleable class, with no methods and no state
 * beyond them. Each table lists its values in ascending numeric order. Several values appear in
 * more than one table, so the same value can sit at different indices in different tables.
 */
public final class ResourceAttrs {
    /**
     * The tables are reached as ResourceAttrs.Styleable.<name>, since both classes are static and
     * need no instance.
     */
    public static final class Styleable {
        /**
         * The nineteen entries are in ascending order, so a value's index follows from that order;
         * inserting a value shifts the index of every later entry. final fixes only the array
         * reference, so any code can still change an element, and every reader of the shared
         * static array sees the change.
         */
        public static final int[] attrsGallery = {
                0x7f01004c, 0x7f01006a, 0x7f01006b, 0x7f01006c,
                0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070,
                0x7f010071, 0x7f010072, 0x7f010073, 0x7f010074,
                0x7f010075, 0x7f010076, 0x7f010077, 0x7f010078,
                0x7f010079, 0x7f01007a, 0x7f01007b
        };
        /**
         * Single-element table, so its only index is 0.
         */
        public static final int[] attrsEnabled = {
                0x010100b3
        };
        public static final int[] attrsCheckable = {
                0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f,
                0x7f010080, 0x7f010081, 0x7f010082
        };
        public static final int[] attrsGravity = {
                0x0101013f
        };
        /**
         * Zero length: looping over it does nothing, and any index throws
         * ArrayIndexOutOfBoundsException.
         */
        public static final int[] attrsEmpty = {};
        /**
         * Every value here also appears in attrsGallery, but at a different index, e.g. 0x7f01006e
         * is index 1 here and index 5 there.
         */
        public static final int[] attrsFocus = {
                0x7f01004c, 0x7f01006e, 0x7f01006f, 0x7f010073,
                0x7f010075
        };
        public static final int[] attrsTitle = {
                0x7f010083, 0x7f010084
        };
        public static final int[] attrsPadding = {
                0x7f01001f, 0x7f010020
        };
        public static final int[] attrsView = {
                0x010100c4, 0x010100d4, 0x7f010006, 0x7f010008,
                0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
                0x7f01000e
        };
        public static final int[] attrsIcon = {
                0x7f010085
        };
        public static final int[] attrsColors = {
                0x7f0100a5, 0x7f0100a6, 0x7f0100a7, 0x7f0100a8
        };
        public static final int[] attrsLabel = {
                0x7f010021
        };
        /**
         * Shares three values with attrsView at different indices, e.g. 0x010100d4 is index 0 here
         * and index 1 in attrsView.
         */
        public static final int[] attrsText = {
                0x010100d4, 0x7f010006, 0x7f010007, 0x7f010008,
                0x7f010009, 0x7f01000f, 0x7f010010
        };
        /**
         * Its first value, 0x7f010072, is also index 9 of attrsGallery.
         */
        public static final int[] attrsImage = {
                0x7f010072, 0x7f010086, 0x7f010087
        };
        /**
         * Five of these six values also appear in attrsCompound; 0x010101e0 does not.
         */
        public static final int[] attrsLayout = {
                0x0101000e, 0x010100d0, 0x01010194, 0x010101de,
                0x010101df, 0x010101e0
        };
        public static final int[] attrsCompound = {
                0x01010002, 0x0101000e, 0x010100d0, 0x01010106,
                0x01010194, 0x010101de, 0x010101df, 0x010101e1,
                0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5,
                0x0101026f, 0x7f010088, 0x7f010089, 0x7f01008a,
                0x7f01008b
        };
        public static final int[] attrsMargin = {
                0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e,
                0x0101012f, 0x01010130, 0x01010131, 0x01010435
        };
        public static final int[] attrsSpinner = {
                0x7f01009e, 0x7f01009f, 0x7f0100a0
        };
        public static final int[] attrsScroll = {
                0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
                0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
                0x7f01002b
        };
        public static final int[] attrsSize = {
                0x7f010022
        };
        public static final int[] attrsSwitch = {
                0x0101011d, 0x7f0100a1, 0x7f0100a2, 0x7f0100a3,
                0x7f0100a4
        };
        public static final int[] attrsPopup = {
                0x0101011f, 0x01010220, 0x01010264, 0x7f01008c,
                0x7f01008d
        };
        public static final int[] attrsTextAppearance = {
                0x010100af, 0x01010175, 0x01010176, 0x01010262,
                0x010102ac, 0x010102ad, 0x7f01008e, 0x7f01008f,
                0x7f010090, 0x7f010091
        };
        public static final int[] attrsPager = {
                0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d
        };
        public static final int[] attrsProgress = {
                0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095,
                0x7f010096, 0x7f010097
        };
        public static final int[] attrsTabs = {
                0x01010095, 0x01010098, 0x010100d4, 0x7f010007,
                0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
                0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
                0x7f010019, 0x7f01001a, 0x7f01001b
        };
        /**
         * Its first two values also sit in attrsTabs, at indices 2 and 3 there.
         */
        public static final int[] attrsSearch = {
                0x010100d4, 0x7f010007, 0x7f01001c, 0x7f01001d,
                0x7f01001e
        };
        public static final int[] attrsRating = {
                0x010100da, 0x7f010098, 0x7f010099
        };
        /**
         * Six consecutive values, so index i holds 0x7f010000 + i.
         */
        public static final int[] attrsStates = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005
        };
    }
}
