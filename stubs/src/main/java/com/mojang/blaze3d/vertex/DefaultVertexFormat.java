// Stand-in for Blaze3D's DefaultVertexFormat (not available here): the common vertex layouts by name.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * Only names here, with no elements or vertex sizes.
     */
    public static final VertexFormat POSITION = new VertexFormat("position");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");

    private DefaultVertexFormat() {
    }
}
