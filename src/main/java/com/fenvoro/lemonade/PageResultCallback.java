package com.fenvoro.lemonade;

public final class PageResultCallback implements PermissionHelper.PermissionResultCallback {
    public final int index;
    public final int[] values;
    public final PuffinPage page;
    
    
    public PageResultCallback(PuffinPage puffinPage, int i, int[] iArr) {
        page = puffinPage;
        index = i;
        values = iArr;
    }

    @Override
    public final void onResult(int[] iArr) {
        // Only the first entry counts: 0 when it was granted, 2 when it was denied or the result
        // is empty.
        int i = 2;
        if (iArr.length > 0) {
            if (iArr[0] == 0) {
                i = 0;
            }
        }
        PuffinPage puffinPage = PuffinPage.currentPage;
        page.respondPermissions(index, i, values);
    }
}
