package com.rentalio.database.interfaces;

import com.rentalio.database.datamodel.LinkVO;

/**
 * An item drawn on a book page (link, hotspot, media object): its position, size, colour, icon
 * and link type.
 */
public interface IDrawableVO {

    float getX();

    void setX(float x);

    float getY();

    void setY(float y);

    int getWidth();

    void setWidth(int w);

    int getHeight();

    void setHeight(int h);

    String getColor();

    void setColor(String color);

    LinkVO.LinkType getType();

    long getLinkID();

    String getIconUrl();

    void setIconUrl(String iconUrl);

    boolean isFlexible();

    boolean isInline();
}
