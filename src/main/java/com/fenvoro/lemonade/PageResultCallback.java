/*
 * Adapts a permission result to PuffinPage.respondPermissions. A first grant result of 0
 * (PERMISSION_GRANTED) passes 0, while a denial or an empty result array passes 2, together with
 * the stored request id and values.
 */
package com.fenvoro.lemonade;

public final class PageResultCallback implements PermissionHelper.PermissionResultCallback {
    public final int index;
    public final int[] values;
    public final PuffinPage page;
    
    
    public PageResultCallback(PuffinPage puffinPage, int requestId, int[] resources) {
        page = puffinPage;
        index = requestId;
        values = resources;
    }

    @Override
    public final void onResult(int[] grantResults) {
        int permission = 2;
        if (grantResults.length > 0) {
            if (grantResults[0] == 0) {
                permission = 0;
            }
        }
        page.respondPermissions(index, permission, values);
    }
}
