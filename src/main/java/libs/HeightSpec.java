package libs;

public final class HeightSpec extends Height {
    public HeightSpec(Core core) {
        super(true, 0, core);
    }

    @Override
    public final void applyTo(Wrapper3 wrapper3) {
        Theme normalize = this.owner.getTheme().normalize();
        // Header code 160 when fixed or when the theme is terminal, else 128.
        int i = this.fixed ? 160 : normalize.isTerminal() ? 160 : 128;
        wrapper3.writeHeader(i, this.size);
        if (this.fixed) {
            wrapper3.writeByte(normalize.getTypeCode());
            wrapper3.writeObject(normalize);
            return;
        }
        wrapper3.writeContent(normalize);
    }

    /**
     * Must match the bytes applyTo writes for the same fixed flag and theme.
     */
    @Override
    public final int computeSize() {
        int typeCode = this.owner.getTheme().normalize().getTypeCode();
        return this.fixed ? (ByteSizeUtils.sizeOfVarint(this.size) + ByteSizeUtils.sizeOfLengthPrefix(typeCode)) + typeCode : ByteSizeUtils.sizeOfVarint(this.size) + (typeCode - 1);
    }

    @Override
    public final boolean isVisible() {
        return this.fixed ? true : this.owner.getTheme().normalize().isTerminal();
    }

    public HeightSpec(boolean z, int i, Core core) {
        super(z, i, core);
    }
}
