/* Stand-in for the android-pdf-viewer library's listener (see PDFView). */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
