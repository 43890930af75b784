/*
 * Represents one PDF file rendered through a PageView, and allows only one outstanding page-bitmap
 * request at a time. The first request opens the document through the page view. Once onOpened
 * marks it open, later requests ask the page view for a bitmap directly. Cancelling clears the
 * pending flag and forwards to the page view only when a request was pending.
 */
package com.callazo.pdf;

import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;
import com.callazo.image.RefCountedBitmap;

public class TetraPdfDocument extends PdfDocument {

   private final PageView _pageView=new PageView(this);

   public TetraPdfDocument(TetraPdfLibrary pdfLibrary,String filePath) {
      super(pdfLibrary,filePath);
   }

   @Override
   public synchronized void close() {
      super.close();
      _pageView.closeDocument();
   }

   public void postToWorkerThread(Runnable runnable) {
      if(_pdfLibrary==null) {
         throw new IllegalStateException("_pdfLibrary is null");
      }
      _pdfLibrary.postToWorkerThread(runnable);
   }

   @Override
   public synchronized void getPageBitmapAsync(PdfPageBitmapRequest request) {
      // compareAndSet fails when the flag is already true, so a second call before the first
      // returns throws.
      if(!_renderPending.compareAndSet(false,true)) throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
      _pdfLibrary.onGetPageBitmap(this);
      //>> open doc if not opened
      if(!_opened) {
         _pageView.openDocument(request);
      } else {
         _pageView.getPageBitmap(request);
      }
   }

   @Override
   public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request) {
      return null;
   }

   @Override
   public void cancelGetPageBitmap() {
      if(_renderPending.getAndSet(false)) {
         _pageView.cancelGetPageBitmap();
      }
   }

   public void trimCache(ARDocViewManager docViewManager) {
      if(_pdfLibrary!=null) ((TetraPdfLibrary)_pdfLibrary).trimCache(docViewManager);
   }

   public void onOpened() {
      _opened=true;
   }

   public PageView getPageView() { return _pageView;}

}
