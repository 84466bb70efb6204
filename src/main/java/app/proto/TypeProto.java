/*
 * Protocol-buffer lite message with an optional int32 kind (field 1, default 6), a repeated
 * AlbumInfo item list (field 2), a repeated int32 id list (field 31) and extension fields. Bytes
 * enter through PARSER, whose parsing constructor reads tags until the input ends, keeps
 * unrecognized fields as raw bytes and freezes the lists. The Builder collects values, and
 * buildPartial hands its lists to the new message after making them unmodifiable. The message's
 * bitField0_ records only whether kind was set, while the Builder's bitField0_ also tracks which
 * lists it owns mutably. Serialized size and initialization are computed once and memoized, which
 * relies on the message not changing after construction.
 */
package app.proto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** @noinspection all*/
public final  class TypeProto extends
        kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.ExtendableMessage<TypeProto>
        implements kotlin.reflect.jvm.internal.impl.protobuf.MessageLiteOrBuilder {
    // Use TypeProto.newBuilder() to construct.
    private TypeProto(kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.ExtendableBuilder<TypeProto, ?> builder) {
        // Keeps the builder's unknown bytes so that writeTo emits them again unchanged.
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Builds only the shared default instance; its fields are filled by initFields in the static
     * block.
     */
    private TypeProto(boolean noInit) { this.unknownFields = kotlin.reflect.jvm.internal.impl.protobuf.ByteString.EMPTY; }

    private static final TypeProto defaultInstance;
    static {
        // The shared default instance has kind 6 with hasKind false and empty lists;
        // Builder.mergeFrom recognises it by identity as having nothing to merge.
        defaultInstance = new TypeProto(true);
        defaultInstance.initFields();
    }
    public static TypeProto getDefaultInstance() {
        return defaultInstance;
    }

    public TypeProto getDefaultInstanceForType() {
        return defaultInstance;
    }

    private final kotlin.reflect.jvm.internal.impl.protobuf.ByteString unknownFields;
    /**
     * The lists start as the immutable empty lists from initFields, so mutable_bitField0_ records
     * which list this parse has replaced with a fresh ArrayList (0x2 for items, 0x4 for ids), and
     * the finally block wraps only those lists. Unrecognized fields are copied into the
     * unknownFields buffer through output.
     */
    private TypeProto(
            kotlin.reflect.jvm.internal.impl.protobuf.CodedInputStream input,
            kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry)
            throws kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException {
        initFields();
        int mutable_bitField0_ = 0;
        kotlin.reflect.jvm.internal.impl.protobuf.ByteString.Output unknownFields =
                kotlin.reflect.jvm.internal.impl.protobuf.ByteString.newOutput();
        kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream output =
                kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream.newInstance(unknownFields, 1);
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of input; each tag is the field number times 8 plus
                // the wire type, so 8 is field 1 as a varint, 18 is field 2 length-delimited, and
                // 248 and 250 are field 31 as a single value and as a packed block.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Unknown tags are saved as raw bytes; a false result means an end-group
                        // tag, which also ends this message.
                        if (!parseUnknownField(input, output, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {
                        // Records that kind was present, so hasKind and serialization include it
                        // even when the value equals the default 6.
                        bitField0_ |= 0x00000001;
                        kind_ = input.readInt32();
                        break;
                    }
                    case 18: {
                        if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                            // Items are appended in wire order; the first add has to replace the
                            // immutable empty list that initFields set.
                            itemList_ = new ArrayList<AlbumInfo>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        itemList_.add(input.readMessage(AlbumInfo.PARSER, extensionRegistry));
                        break;
                    }
                    case 248: {
                        if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                            idList_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000004;
                        }
                        idList_.add(input.readInt32());
                        break;
                    }
                    case 250: {
                        // In the packed form a varint byte length comes first, and pushLimit
                        // confines the reads to it; for example, length 3 holding the values 1 and
                        // 300 gives two adds. popLimit then restores the outer limit.
                        int limit = input.pushLimit(input.readRawVarint32());
                        // Allocates only when the block is non-empty, so a zero-length block
                        // leaves the list empty and unflagged; ids from the packed and unpacked
                        // forms go into the same list in wire order.
                        if (!((mutable_bitField0_ & 0x00000004) == 0x00000004) && input.getBytesUntilLimit() > 0) {
                            idList_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000004;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            idList_.add(input.readInt32());
                        }
                        input.popLimit(limit);
                        break;
                    }
                }
            }
        } catch (kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException e) {
            // Attaching the partial message lets Builder.mergeFrom keep the fields read before the
            // error.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O errors are rewrapped as the protocol exception, so callers handle a single
            // exception type.
            throw new kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so even a partial message holds unmodifiable lists
            // and its unknown bytes.
            if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                itemList_ = Collections.unmodifiableList(itemList_);
            }
            if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                idList_ = Collections.unmodifiableList(idList_);
            }
            try {
                output.flush();
            } catch (java.io.IOException e) {
            } finally {
                // Assigned in a finally block so that the field is set on every path out of the
                // constructor.
                this.unknownFields = unknownFields.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    /**
     * Each parsePartialFrom call builds a new message straight from the stream, without the
     * isInitialized check that Builder.build performs.
     */
    public static kotlin.reflect.jvm.internal.impl.protobuf.Parser<TypeProto> PARSER =
            new kotlin.reflect.jvm.internal.impl.protobuf.AbstractParser<TypeProto>() {
                public TypeProto parsePartialFrom(
                        kotlin.reflect.jvm.internal.impl.protobuf.CodedInputStream input,
                        kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry)
                        throws kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException {
                    return new TypeProto(input, extensionRegistry);
                }
            };

    @java.lang.Override
    public kotlin.reflect.jvm.internal.impl.protobuf.Parser<TypeProto> getParserForType() {
        return PARSER;
    }

    private int bitField0_;
    // optional int32 kind = 1 [default = 6];
    private int kind_;
    /**
     * True only if kind was read from input or set on a builder; when it was not, getKind still
     * returns 6.
     */
    public boolean hasKind() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getKind() {
        return kind_;
    }

    // repeated AlbumInfo item = 2;
    private List<AlbumInfo> itemList_;
    /**
     * Returns the message's own list, not a copy; in parsed and built messages it is unmodifiable,
     * so add throws UnsupportedOperationException.
     */
    public List<AlbumInfo> getItemList() {
        return itemList_;
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to getItemCount() - 1.
     */
    public AlbumInfo getItem(int index) {
        return itemList_.get(index);
    }
    public int getItemCount() {
        return itemList_.size();
    }

    // repeated int32 id = 31;
    private List<Integer> idList_;
    public List<Integer> getIdList() {
        return idList_;
    }

    /**
     * Sets the defaults before parsing and for the default instance; both empty lists are shared
     * immutable instances.
     */
    private void initFields() {
        kind_ = 6;
        itemList_ = Collections.emptyList();
        idList_ = Collections.emptyList();
    }

    /**
     * Tri-state cache: -1 means not yet computed, 0 means false and 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    @java.lang.Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The message counts as initialized only if every item and every extension is; kind and
        // ids impose no requirement.
        for (int i = 0; i < getItemCount(); i++) {
            if (!getItem(i).isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        if (!extensionsAreInitialized()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * -1 means not computed yet; the cached value stays valid because the fields never change
     * after construction.
     */
    private int memoizedSerializedSize = -1;
    @java.lang.Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        // For example, kind 6 set plus ids [1, 300]: field 1 costs 1 tag byte plus 1 value byte,
        // which is 2. The ids cost 1 + 2 data bytes plus 2 tag bytes each, which is 7. The total
        // is 9 before extensions and unknown bytes. A negative id costs 10 data bytes.
        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream.computeInt32Size(1, kind_);
        }
        for (int i = 0; i < itemList_.size(); i++) {
            size += kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream.computeMessageSize(2, itemList_.get(i));
        }
        {
            int dataSize = 0;
            for (int i = 0; i < idList_.size(); i++) {
                dataSize += kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream.computeInt32SizeNoTag(idList_.get(i));
            }
            size += dataSize;
            // field 31 takes a two-byte tag per element
            size += 2 * getIdList().size();
        }
        size += extensionsSerializedSize();
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    @java.lang.Override
    public void writeTo(kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream output) throws IOException {
        // Called first so that nested sizes are memoized before writeMessage needs them for the
        // length prefixes.
        getSerializedSize();
        kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.ExtendableMessage<TypeProto>.ExtensionWriter extensionWriter =
                newExtensionWriter();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            // Fields are written in ascending field-number order, followed by extensions and then
            // the unknown bytes, which are kept verbatim.
            output.writeInt32(1, kind_);
        }
        for (int i = 0; i < itemList_.size(); i++) {
            output.writeMessage(2, itemList_.get(i));
        }
        for (int i = 0; i < idList_.size(); i++) {
            // Ids are written with one tag per value (unpacked), which the parser reads back
            // through case 248.
            output.writeInt32(31, idList_.get(i));
        }
        // Writes the extensions whose field numbers are below 19000.
        extensionWriter.writeUntil(19000, output);
        output.writeRawBytes(unknownFields);
    }

    /**
     * A new builder starts from the defaults: kind 6 unset and both lists empty.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * For example, toBuilder copies kind only when hasKind is true, and takes over the message's
     * lists without copying them until the builder next changes them.
     */
    public static Builder newBuilderFrom(TypeProto prototype) {
        return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilderFrom(this); }

    /** @noinspection all*/
    public static final class Builder extends
            kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.ExtendableBuilder<TypeProto, Builder>
            implements kotlin.reflect.jvm.internal.impl.protobuf.MessageLiteOrBuilder {
        private Builder() {
            maybeForceBuilderInitialization();
        }
        private static Builder create() { return new Builder(); }
        /**
         * buildPartial freezes this builder's owned lists, so after clone both builders share
         * them, and each one copies the lists before its next change.
         */
        public Builder clone() { return create().mergeFrom(buildPartial()); }
        private void maybeForceBuilderInitialization() { }

        /**
         * Bit 0x1 means kind was set; bits 0x2 and 0x4 mean itemList_ and idList_ are private
         * ArrayLists that this builder may change in place.
         */
        private int bitField0_;

        private int kind_ = 6;
        public Builder setKind(int value) {
            bitField0_ |= 0x00000001;
            kind_ = value;
            return this;
        }

        private List<AlbumInfo> itemList_ = Collections.emptyList();
        /**
         * Copy-on-write: a shared or immutable list is copied into a new ArrayList once, before
         * the first change made in place.
         */
        private void ensureItemListIsMutable() {
            if ((bitField0_ & 0x00000002) != 0x00000002) {
                itemList_ = new ArrayList<AlbumInfo>(itemList_);
                bitField0_ |= 0x00000002;
            }
        }


        private List<Integer> idList_ = Collections.emptyList();
        private void ensureIdListIsMutable() {
            if ((bitField0_ & 0x00000004) != 0x00000004) {
                idList_ = new ArrayList<Integer>(idList_);
                bitField0_ |= 0x00000004;
            }
        }


        /**
         * Throws when an item or an extension is uninitialized; buildPartial skips this check.
         */
        public TypeProto build() {
            TypeProto result = buildPartial();
            if (!result.isInitialized()) {
                throw kotlin.reflect.jvm.internal.impl.protobuf.AbstractMessageLite.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * The result shares the builder's lists; wrapping them and clearing the ownership bits
         * makes later builder changes copy first, so they do not alter the built message.
         */
        public TypeProto buildPartial() {
            TypeProto result = new TypeProto(this);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                to_bitField0_ |= 0x00000001;
            }
            // kind_ is copied even when it is unset, so an unset builder gives the result 6 with
            // hasKind false.
            result.kind_ = kind_;
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                itemList_ = Collections.unmodifiableList(itemList_);
                bitField0_ = (bitField0_ & ~0x00000002);
            }
            result.itemList_ = itemList_;
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                idList_ = Collections.unmodifiableList(idList_);
                bitField0_ = (bitField0_ & ~0x00000004);
            }
            result.idList_ = idList_;
            result.bitField0_ = to_bitField0_;
            return result;
        }

        public Builder mergeFrom(TypeProto other) {
            // Identity check: merging the shared default instance changes nothing.
            if (other == getDefaultInstance()) return this;
            // kind is overwritten only when other has it set; otherwise this builder keeps its own
            // value.
            if (other.hasKind()) {
                setKind(other.getKind());
            }
            if (!other.itemList_.isEmpty()) {
                // An empty builder list takes over other's unmodifiable list without copying and
                // clears its ownership bit. Otherwise the list is made private and appended to, so
                // [a] merged with [b, c] gives [a, b, c]. The id list follows the same rule.
                if (itemList_.isEmpty()) {
                    itemList_ = other.itemList_;
                    bitField0_ = (bitField0_ & ~0x00000002);
                } else {
                    ensureItemListIsMutable();
                    itemList_.addAll(other.itemList_);
                }

            }
            if (!other.idList_.isEmpty()) {
                if (idList_.isEmpty()) {
                    idList_ = other.idList_;
                    bitField0_ = (bitField0_ & ~0x00000004);
                } else {
                    ensureIdListIsMutable();
                    idList_.addAll(other.idList_);
                }

            }
            // Extensions merge by the library's rules, and unknown bytes are concatenated in merge
            // order.
            mergeExtensionFields(other);
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }

        public Builder mergeFrom(
                kotlin.reflect.jvm.internal.impl.protobuf.CodedInputStream input,
                kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry)
                throws kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException {
            TypeProto parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException e) {
                // On failure, the partially parsed message is still merged in the finally block
                // before the exception propagates, so the fields read before the error are kept.
                parsedMessage = (TypeProto) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
    }
}
