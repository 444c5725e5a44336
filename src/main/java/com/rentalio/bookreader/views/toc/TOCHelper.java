package com.rentalio.bookreader.views.toc;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.TableOfContentVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Builds the contents tree of the open book from its flat ToC rows: rows with parent id 0 are the
 * top level, every other row becomes a child of the row whose id is its parent id.
 */
public class TOCHelper {

	public ArrayList<TableOfContentVO> getTocColl(Context context) {
		ArrayList<TableOfContentVO> rows = DBController.getInstance(context).getManager().getTableofContents();
		Collections.sort(rows, new Comparator<TableOfContentVO>() {
			@Override
			public int compare(TableOfContentVO a, TableOfContentVO b) {
				return a.getTocId() < b.getTocId() ? -1 : (a.getTocId() == b.getTocId() ? 0 : 1);
			}
		});
		HashMap<Integer, TableOfContentVO> byId = new HashMap<Integer, TableOfContentVO>();
		for (TableOfContentVO vo : rows)
			byId.put(vo.getTocId(), vo);
		ArrayList<TableOfContentVO> roots = new ArrayList<TableOfContentVO>();
		for (TableOfContentVO vo : rows) {
			TableOfContentVO parent = vo.getParentId() == 0 ? null : byId.get(vo.getParentId());
			if (parent != null)
				parent.getChildren().add(vo);
			else
				roots.add(vo);
		}
		return roots;
	}
}
