package com.fenvoro.lemonade;

/**
 * Delivers a plugin-views-changed notice to every listener of the page it holds.
 */
public final class PageUpdateTask
  implements Runnable
{
  public final PuffinPage page;
  
  public PageUpdateTask(PuffinPage paramPuffinPage)
  {
    page = paramPuffinPage;
  }
  
  @Override
  public final void run()
  {
    PuffinPage localPuffinPage = page;
    for (PuffinPage.FullscreenListener localPageListener : localPuffinPage.fullscreenObservers) {
      localPageListener.onPageFullscreen(localPuffinPage);
    }
  }
}
