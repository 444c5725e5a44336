package com.rentalio.bookreader.interfaces;

import com.rentalio.database.datamodel.LinkVO;

/**
 * A link chosen from a list of links (multi-link popup).
 */
public interface IResourceClick {

    void onLinkClick(LinkVO linkVO);
}
