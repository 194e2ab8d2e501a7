/*
 * Builds an orderable, hashable key from a texture plus two filter and two wrap settings, so keys
 * that share a texture and sampling state sort together. compareTo orders by the texture's GL
 * target, then its handle, then the filters and wraps by GL enum value, with any null counted as
 * 0. equals uses reference identity on all five fields, and assign and copyFrom overwrite every
 * field, so one key can be refilled for another texture.
 */
package app.model;

import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Texture;

/**
 * 정렬시 사용할 키를 정의
 */
public class SortKey<T extends GLTexture> implements Comparable<SortKey<T>> {
    /** 정렬을 적용할 유닛 */
    public T unit = null;

    public Texture.TextureFilter firstKind;

    public Texture.TextureFilter secondKind;

    public Texture.TextureWrap firstGroup;

    public Texture.TextureWrap secondGroup;

    public SortKey() {
    }

    /**
     * 주어진 유닛의 정렬 키를 생성한다
     */
    public SortKey(T unit) {
        this(unit, null, null, null, null);
    }

    public SortKey(T unit, Texture.TextureFilter firstKind, Texture.TextureFilter secondKind, Texture.TextureWrap firstGroup, Texture.TextureWrap secondGroup) {
        assign(unit, firstKind, secondKind, firstGroup, secondGroup);
    }

    @Override
    public int compareTo(SortKey<T> o) {
        int comparison;

        if (o == this)
            return 0;

        // A null unit counts as 0 for both target and handle; the first non-zero difference
        // decides the order.
        if ((comparison = (unit == null ? 0 : unit.glTarget) - (o.unit == null ? 0 : o.unit.glTarget)) != 0)
            return comparison;
        if ((comparison = (unit == null ? 0 : unit.getTextureObjectHandle()) - (o.unit == null ? 0 : o.unit.getTextureObjectHandle())) != 0)
            return comparison;

        // 참조가 다르면 값의 차이를 그대로 결과로 한다
        if (firstKind != o.firstKind)
            return (firstKind == null ? 0 : firstKind.getGLEnum()) - (o.firstKind == null ? 0 : o.firstKind.getGLEnum());

        // Enum constants are singletons, so != here means a different setting or a null on one
        // side, and the first such field decides the result.
        if (secondKind != o.secondKind)
            return (secondKind == null ? 0 : secondKind.getGLEnum()) - (o.secondKind == null ? 0 : o.secondKind.getGLEnum());

        if (firstGroup != o.firstGroup)
            return (firstGroup == null ? 0 : firstGroup.getGLEnum()) - (o.firstGroup == null ? 0 : o.firstGroup.getGLEnum());

        if (secondGroup != o.secondGroup)
            return (secondGroup == null ? 0 : secondGroup.getGLEnum()) - (o.secondGroup == null ? 0 : o.secondGroup.getGLEnum());

        return 0;
    }

    /**
     * Sets all five fields at once; the constructors route through here, so a null setting always
     * counts as 0 in compareTo and hashCode.
     */
    public void assign(T unit, Texture.TextureFilter firstKind, Texture.TextureFilter secondKind, Texture.TextureWrap firstGroup, Texture.TextureWrap secondGroup) {
        this.unit = unit;
        this.firstKind = firstKind;
        this.secondKind = secondKind;
        this.firstGroup = firstGroup;
        this.secondGroup = secondGroup;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (o == this)
            return true;

        if (!(o instanceof SortKey))
            return false;

        SortKey other = (SortKey) o;

        // Fields are compared by reference, so two keys are equal only when they hold the same
        // unit object and the same five settings.
        return other.unit == unit
                && other.firstKind == firstKind
                && other.secondKind == secondKind
                && other.firstGroup == firstGroup
                && other.secondGroup == secondGroup;
    }

    /**
     * V extends T lets a key typed to a wider texture type take its fields from a key typed to a
     * narrower one.
     */
    public <V extends T> void copyFrom(SortKey<V> other) {
        this.unit = other.unit;
        this.firstKind = other.firstKind;
        this.secondKind = other.secondKind;
        this.firstGroup = other.firstGroup;
        this.secondGroup = other.secondGroup;
    }

    @Override
    public int hashCode() {
        long var = (unit == null ? 0 : unit.glTarget);
        // Each field is mixed into a long with multiplier 811; overflow simply wraps.
        var = 811 * var + (unit == null ? 0 : unit.getTextureObjectHandle());
        var = 811 * var + (firstKind == null ? 0 : firstKind.getGLEnum());
        var = 811 * var + (secondKind == null ? 0 : secondKind.getGLEnum());
        var = 811 * var + (firstGroup == null ? 0 : firstGroup.getGLEnum());
        var = 811 * var + (secondGroup == null ? 0 : secondGroup.getGLEnum());

        // 0xFFFFFFFF is the int -1, widened to a long of all ones, so the mask keeps every bit and
        // the result is var XOR its upper 32 bits, cut to the low 32; e.g. var = 0x100000002 gives
        // 0x100000003, returned as 3.
        return (int) (var & 0xFFFFFFFF ^ (var >> 32));
    }
}
