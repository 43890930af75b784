/*
 * Loads the native reader library at construction. Only if that succeeds does it initialize ARApp
 * and create the viewer that later runs worker-thread tasks and cache trims. newPdfDocument
 * returns one shared TetraPdfDocument per file path from _pdfDocMap and raises its reference count
 * on each call.
 */
package com.callazo.pdf;

import android.content.Context;

import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;

public class TetraPdfLibrary extends PdfLibrary {

   /**
    * Static, so it is shared by all instances and replaced by each successful construction.
    */
   private static ARViewer _arViewer=null;


   public TetraPdfLibrary(Context context) {
      super(context);

      // Load the native reader library from the app's lib directory.
      _initialized=JNIInitializer.ensureInit(context.getApplicationInfo().dataDir + "/lib/libAdobeReader.so");

      if(_initialized) {
         ARApp.init(_appContext);
         _arViewer= new ARViewer(_appContext,this);
      } else {
         DpsLog.e(DpsLogCategory.PDF,"PdfLibrary initialization failed.");
      }
   }

   @Override
   public synchronized PdfDocument newPdfDocument(final String filePath) {
      if(filePath==null || filePath.isEmpty()) {
         throw new IllegalArgumentException("PDF filePath argument is invalid.");
      }
      // Checked after the argument test, so a bad path throws even when initialization failed;
      // otherwise null is returned.
      if(!_initialized) return null;

      ARApp.getBitmapPool().onNewPDFDocument();

      //>> Search local document map
      PdfDocument doc=_pdfDocMap.get(filePath);
      if(doc==null) {
         DpsLog.d(DpsLogCategory.PDF,"PdfLibrary.newPdfDocument %s", filePath);
         doc= new TetraPdfDocument(this,filePath);
         _pdfDocMap.put(filePath,doc);
      }
      // Applied to new and reused documents alike, so two calls for one path return the same
      // object with two added references.
      doc.AddRef();
      return doc;
   }

   @Override
   public void postToWorkerThread(Runnable run)
   {
      if(_arViewer!=null) {
         _arViewer.postToWorkerThread(run);
      }
   }

   @Override
   public synchronized void releaseResources() {
      super.releaseResources();
      trimCache(null);
      ARApp.getBitmapPool().releaseResource();
   }

   public synchronized void trimCache(ARDocViewManager docViewManager) {
      if(_arViewer!=null) _arViewer.trimCache(docViewManager);
   }

}
