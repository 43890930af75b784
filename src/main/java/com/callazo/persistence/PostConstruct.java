/*
 * Lets a cached model opt into injection and a post-construction callback.
 */
package com.callazo.persistence;

public interface PostConstruct {
   void postConstruct();
   boolean shouldPostConstruct();
}
