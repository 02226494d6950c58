package com.daldato.common.ui.view;

import android.widget.SectionIndexer;

/** Abstract adapter that indexes its list into sections */
public abstract class IndexerListAdapter extends PinnedHeaderListAdapter implements SectionIndexer {

  /** Placement of an item within its section */
  public static final class Placement {
    /** Position this placement was computed for; -1 when invalid. */
    private int position = -1;

    /** The first item in its section */
    public boolean firstInSection;

    /** The last item in its section */
    public boolean lastInSection;

    /** Header of the item's section */
    public String sectionHeader;

    /** Marks this placement as invalid. */
    public void invalidate() {
      // No valid list position is -1, so the placement no longer matches any position and counts
      // as stale.
      position = -1;
    }
  }

  protected IndexerListAdapter() {
    super(null);
  }
}
