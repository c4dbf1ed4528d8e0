// Stand-in for protobuf's ListFieldSchema (full runtime): acts on the List field at an Unsafe field offset.
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sun.misc.Unsafe;

public class DefaultMemoryAccessor extends MemoryAccessor {
    public static final Unsafe UNSAFE;

    static {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public void makeImmutableAt(long offset, Object target) {
        List list = (List) UNSAFE.getObject(target, offset);
        if (list != null) {
            UNSAFE.putObject(target, offset, Collections.unmodifiableList(list));
        }
    }

    @Override
    public void mergeAt(long offset, Object target, Object source) {
        List from = (List) UNSAFE.getObject(source, offset);
        if (from == null || from.isEmpty()) {
            return;
        }
        List into = (List) UNSAFE.getObject(target, offset);
        // Always a fresh copy, unlike protobuf, which appends in place and stores the source's own
        // list when the target is empty.
        List merged = into == null ? new ArrayList() : new ArrayList(into);
        merged.addAll(from);
        UNSAFE.putObject(target, offset, merged);
    }
}
