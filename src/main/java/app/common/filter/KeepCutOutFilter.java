/*
 * A two-input GPUImage filter whose shader scales the filtered colour by the alpha of the
 * unfiltered picture.
 */
package app.common.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Its second input is the unfiltered picture: the filtered colour stays where that picture is
 * opaque and is cleared where it is transparent, so a cut-out stays cut out after the filters.
 */
public class KeepCutOutFilter extends GPUImageTwoInputFilter {
    public static final String KEEP_CUT_OUT_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    lowp vec4 filtered = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 original = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = filtered * original.a;\n"
            + "}";

    public KeepCutOutFilter() {
        super(KEEP_CUT_OUT_FRAGMENT_SHADER);
    }
}
