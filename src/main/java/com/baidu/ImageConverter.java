/*
 * Routes image byte conversion through a static Converter, which is set to DefaultConverter when
 * the class loads. The public convert forwards its arguments to that converter. DefaultConverter
 * rejects a null destType, ignores isTargetFromBlob, and otherwise returns src unchanged.
 */
package com.baidu;

public class ImageConverter {

    private static Converter converter;

    static {
        converter = new DefaultConverter();
    }

    interface Converter {
        byte[] convert(byte[] src, String destType,
                       boolean isTargetFromBlob);
    }

    static class DefaultConverter implements Converter {
        /**
         * Private constructor, so only ImageConverter can create one, through nested-class access.
         */
        private DefaultConverter() {
        }

        @Override
        public byte[] convert(byte[] src, String destType,
                              boolean isTargetFromBlob) {
            if (destType == null) {
                throw new IllegalArgumentException("dest type is null.");
            }

            // result is discarded; the source bytes are returned unchanged
            destType.toLowerCase();

            return src;
        }
    }

    public static byte[] convert(byte[] src, String destType,
                                 boolean isTargetFromBlob) {
        if (converter == null) {
            throw new UnsupportedOperationException(
                    "Image Conversion API(Image IO or GAE Image API) is missing.");
        }

        return converter.convert(src, destType, isTargetFromBlob);
    }

}
