/*
 * Runnable that, when run, passes its page to each of that page's fullscreen observers in list
 * order.
 */
package com.fenvoro.lemonade;

public final class PageUpdateTask
  implements Runnable
{
  public final PuffinPage page;
  
  public PageUpdateTask(PuffinPage page)
  {
    this.page = page;
  }
  
  @Override
  public final void run()
  {
    for (PuffinPage.FullscreenListener listener : page.fullscreenObservers) {
      listener.onPageFullscreen(page);
    }
  }
}
