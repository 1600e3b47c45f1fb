// Stand-in for Minecraft's CompoundTag: named values; a missing or mistyped key reads as false, 0, "" or empty.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new HashMap<>();

    @Override
    public byte m_7060_() {
        return f_178203_;
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, (byte) (value ? 1 : 0));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, value);
    }

    public void m_128359_(String key, String value) {
        tags.put(key, value);
    }

    public void m_128405_(String key, int value) {
        tags.put(key, value);
    }

    public Tag m_128365_(String key, Tag value) {
        Object old = tags.put(key, value);
        // An overwritten plain value gives null here; Minecraft returns the replaced tag.
        return old instanceof Tag tag ? tag : null;
    }

    public boolean m_128471_(String key) {
        return tags.get(key) instanceof Number n && n.byteValue() != 0;
    }

    public long m_128454_(String key) {
        return tags.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    public int m_128451_(String key) {
        return tags.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).m_7060_() == type)) return list;
        return new ListTag();
    }
}
