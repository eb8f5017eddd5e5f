/*
 * Runs a fixed, branch-free Boolean network over the fields of a shared CipherState and rewrites
 * them in place using only AND, OR, XOR and AND-NOT. Each bit of a result therefore depends only
 * on the same bit position of other fields. BitslicePermutation keeps just the state reference it
 * is built with, and permute applies one long straight-line sequence of assignments to it. Fields
 * serve in turn as input, scratch and result, so statement order fixes every outcome. Results stay
 * in the state when the call returns, and a second call starts from those updated values.
 */
package unnamed;

/**
 * The only data an instance holds is the state reference. Instances built on the same CipherState
 * therefore read and write the very same fields, and each sees the changes the other makes.
 */
final class BitslicePermutation implements Permutation {
    private final CipherState state;

    /**
     * The reference is stored as given, with no check; a null state only surfaces as a
     * NullPointerException at the first field access inside permute.
     */
    BitslicePermutation(final CipherState state) {
        this.state = state;
    }

    /**
     * Every statement combines at most two current field values. Each read sees the value left by
     * the nearest earlier write in this method, or the value on entry if there is none. Moving a
     * statement past a write to one of its operands changes which version it reads. The result of
     * the call is whatever each assigned field holds after the last statement.
     */
    @Override
    public final void permute(final byte[] in, final byte[] out) {
        //@formatter:off
        this.state.slice166 = this.state.slice133 ^ this.state.slice166;
        this.state.slice166 = this.state.slice62 & ~this.state.slice166;
        this.state.slice96 = this.state.slice98 ^ this.state.slice96;
        this.state.slice164 = this.state.slice96 ^ this.state.slice164;
        this.state.slice68 = this.state.slice164 ^ this.state.slice68;
        this.state.slice166 = this.state.slice68 ^ this.state.slice166;
        this.state.slice84 = this.state.slice166 ^ this.state.slice84;
        this.state.slice150 = this.state.slice84 ^ this.state.slice150;
        // slice166 is reused as scratch here. Its previous value has already been folded into
        // slice84 and, through slice84, into slice150, so overwriting it loses nothing later steps
        // need.
        this.state.slice166 = this.state.slice29 | this.state.slice150;
        this.state.slice68 = this.state.slice37 ^ this.state.slice84;
        this.state.slice151 = this.state.slice68 ^ this.state.slice151;
        this.state.slice151 &= ~this.state.slice29;
        // OR with slice68 followed by XOR with slice68 leaves slice21 AND NOT slice68. For slice21
        // = 1, slice68 = 0 the OR is 1 and the XOR keeps 1; for slice68 = 1 the XOR cancels the OR
        // to 0. The same two-step shape recurs throughout the method.
        this.state.slice164 = this.state.slice21 | this.state.slice68;
        this.state.slice164 = this.state.slice68 ^ this.state.slice164;
        this.state.slice164 = this.state.slice29 | this.state.slice164;
        // slice96 = slice37 AND NOT slice84. ORing slice84 back in makes slice133 equal to slice37
        // OR slice84, which is then masked by NOT slice21 and XORed with slice84. Example: slice37
        // = 1, slice84 = 0, slice21 = 0 gives 1; with slice84 = 1 the XOR flips it to 0. This
        // slice133 is read once more, when it is combined into slice151, before it is rebuilt.
        this.state.slice96 = this.state.slice37 & ~this.state.slice84;
        this.state.slice133 = this.state.slice96 | this.state.slice84;
        this.state.slice133 &= ~this.state.slice21;
        this.state.slice133 = this.state.slice84 ^ this.state.slice133;
        this.state.slice125 = this.state.slice96 ^ this.state.slice125;
        this.state.slice164 = this.state.slice125 ^ this.state.slice164;
        this.state.slice125 = this.state.slice21 | this.state.slice96;
        this.state.slice125 = this.state.slice84 ^ this.state.slice125;
        this.state.slice125 = this.state.slice29 & this.state.slice125;
        this.state.slice43 = this.state.slice96 & ~this.state.slice21;
        this.state.slice43 = this.state.slice68 ^ this.state.slice43;
        this.state.slice68 = this.state.slice29 | this.state.slice43;
        this.state.slice125 = this.state.slice43 ^ this.state.slice125;
        this.state.slice151 = this.state.slice43 ^ this.state.slice151;
        this.state.slice151 = this.state.slice5 & ~this.state.slice151;
        this.state.slice151 = this.state.slice164 ^ this.state.slice151;
        // The AND has to be taken before the OR below widens slice151. If the two statements were
        // swapped, slice164 would become slice121 AND (slice121 OR slice151), which is just
        // slice121. For slice121 = 1, slice151 = 0 it would then read 1 instead of 0.
        this.state.slice164 = this.state.slice121 & this.state.slice151;
        this.state.slice151 = this.state.slice121 | this.state.slice151;
        // slice43 now holds slice37 OR slice84 and feeds slice3, slice125 and slice90. It is then
        // replaced by slice84 AND NOT slice37, so those three reads must come first.
        this.state.slice43 = this.state.slice37 | this.state.slice84;
        this.state.slice3 = this.state.slice29 | this.state.slice43;
        this.state.slice3 = this.state.slice150 ^ this.state.slice3;
        this.state.slice3 = this.state.slice5 & ~this.state.slice3;
        this.state.slice3 = this.state.slice125 ^ this.state.slice3;
        this.state.slice125 = this.state.slice43 ^ this.state.slice21;
        this.state.slice68 = this.state.slice125 ^ this.state.slice68;
        this.state.slice90 = this.state.slice43 ^ this.state.slice90;
        this.state.slice90 &= ~this.state.slice29;
        this.state.slice43 = this.state.slice84 & ~this.state.slice37;
        this.state.slice125 = this.state.slice43 & ~this.state.slice21;
        this.state.slice125 = this.state.slice96 ^ this.state.slice125;
        this.state.slice166 = this.state.slice125 ^ this.state.slice166;
        this.state.slice166 = this.state.slice5 & this.state.slice166;
        this.state.slice43 = this.state.slice84 & ~this.state.slice43;
        this.state.slice43 = this.state.slice21 | this.state.slice43;
        this.state.slice90 = this.state.slice43 ^ this.state.slice90;
        this.state.slice90 = this.state.slice5 & this.state.slice90;
        this.state.slice90 = this.state.slice68 ^ this.state.slice90;
        this.state.slice164 = this.state.slice90 ^ this.state.slice164;
        // After slice62 is folded in, slice164 keeps this value to the end of the method. Below it
        // is combined with slice54, slice30, slice168, slice119 and slice95.
        this.state.slice164 ^= this.state.slice62;
        this.state.slice151 = this.state.slice90 ^ this.state.slice151;
        // slice108 appears only here. The term built in slice151 is XORed into the value slice108
        // held on entry and stays there after the call.
        this.state.slice108 = this.state.slice151 ^ this.state.slice108;
        // The OR-then-XOR shape again: slice21 OR slice84, XORed with slice84, leaves slice21 AND
        // NOT slice84, which is 1 only where slice21 is 1 and slice84 is 0. That is ORed with
        // slice29 and XORed with the slice133 computed above.
        this.state.slice151 = this.state.slice21 | this.state.slice84;
        this.state.slice151 = this.state.slice84 ^ this.state.slice151;
        this.state.slice151 = this.state.slice29 | this.state.slice151;
        this.state.slice151 = this.state.slice133 ^ this.state.slice151;
        this.state.slice166 = this.state.slice151 ^ this.state.slice166;
        // slice166 is split into an AND and an OR with slice121, each XORed with slice3. slice149
        // receives slice3 XOR (slice121 AND slice166) and slice34 receives slice3 XOR (slice121 OR
        // slice166). The AND comes first because the OR overwrites slice166.
        this.state.slice151 = this.state.slice121 & this.state.slice166;
        this.state.slice151 = this.state.slice3 ^ this.state.slice151;
        this.state.slice149 = this.state.slice151 ^ this.state.slice149;
        this.state.slice166 = this.state.slice121 | this.state.slice166;
        this.state.slice166 = this.state.slice3 ^ this.state.slice166;
        this.state.slice34 = this.state.slice166 ^ this.state.slice34;
        // Both statements read the slice8 and slice128 values present on entry. slice128 is
        // reassigned immediately afterwards, so these must stay ahead of that assignment.
        this.state.slice98 &= ~this.state.slice8;
        this.state.slice98 = this.state.slice128 ^ this.state.slice98;
        // slice128 = slice0 AND slice32 splits slice8 three ways. slice8 AND NOT slice128 seeds
        // slice98, slice8 AND slice128 seeds slice57, and the AND NOT form is written back into
        // slice128 once its current value is no longer needed. Where slice8 is 1, exactly one of
        // the two forms is 1 per bit.
        this.state.slice128 = this.state.slice0 & this.state.slice32;
        this.state.slice165 = this.state.slice128 ^ this.state.slice165;
        this.state.slice144 = this.state.slice165 ^ this.state.slice144;
        this.state.slice144 = this.state.slice24 & this.state.slice144;
        this.state.slice144 = this.state.slice98 ^ this.state.slice144;
        this.state.slice144 &= this.state.slice62;
        this.state.slice98 = this.state.slice8 & ~this.state.slice128;
        this.state.slice98 = this.state.slice57 ^ this.state.slice98;
        this.state.slice57 = this.state.slice8 & this.state.slice128;
        this.state.slice57 = this.state.slice86 ^ this.state.slice57;
        this.state.slice57 = this.state.slice24 & ~this.state.slice57;
        this.state.slice57 = this.state.slice98 ^ this.state.slice57;
        this.state.slice92 = this.state.slice57 ^ this.state.slice92;
        // The updated slice41 masks four fields in turn. slice49, slice159 and slice76 are taken
        // as slice41 AND NOT their own entry value, and slice79 as slice41 AND its entry value.
        // Each is XORed with another field; the first three are then folded into slice36, slice105
        // and slice14, while slice76 is instead XORed with slice0.
        this.state.slice41 = this.state.slice92 ^ this.state.slice41;
        this.state.slice49 = this.state.slice41 & ~this.state.slice49;
        this.state.slice49 = this.state.slice91 ^ this.state.slice49;
        this.state.slice36 = this.state.slice49 ^ this.state.slice36;
        this.state.slice79 = this.state.slice41 & this.state.slice79;
        this.state.slice79 = this.state.slice163 ^ this.state.slice79;
        this.state.slice105 = this.state.slice79 ^ this.state.slice105;
        this.state.slice159 = this.state.slice41 & ~this.state.slice159;
        this.state.slice159 = this.state.slice59 ^ this.state.slice159;
        this.state.slice14 = this.state.slice159 ^ this.state.slice14;
        this.state.slice76 = this.state.slice41 & ~this.state.slice76;
        this.state.slice76 = this.state.slice142 ^ this.state.slice76;
        // slice76 keeps this value to the end and is read many times below, mostly as the mask in
        // AND NOT steps or as an OR term.
        this.state.slice76 ^= this.state.slice0;
        this.state.slice128 = this.state.slice8 & ~this.state.slice128;
        this.state.slice128 = this.state.slice147 ^ this.state.slice128;
        this.state.slice128 = this.state.slice24 & ~this.state.slice128;
        this.state.slice128 = this.state.slice152 ^ this.state.slice128;
        this.state.slice144 = this.state.slice128 ^ this.state.slice144;
        this.state.slice31 = this.state.slice144 ^ this.state.slice31;
        // slice31 is updated first so that slice144 becomes slice39 XOR the new slice31. The old
        // slice144 has just been folded into slice31 and is not needed again.
        this.state.slice144 = this.state.slice39 ^ this.state.slice31;
        this.state.slice152 = this.state.slice47 & ~this.state.slice144;
        // AND followed by XOR with slice144 leaves slice144 AND NOT slice47. AND NOT followed by
        // XOR leaves slice144 OR slice47, because those XOR operands never share a set bit. With
        // slice47 = 1, slice144 = 0, slice147 ends 0 and slice142 ends 1.
        this.state.slice147 = this.state.slice47 & this.state.slice144;
        this.state.slice147 = this.state.slice144 ^ this.state.slice147;
        this.state.slice142 = this.state.slice47 & ~this.state.slice144;
        this.state.slice142 = this.state.slice144 ^ this.state.slice142;
        // slice144 must read slice142 before slice55 is toggled into it. Afterwards slice142 holds
        // slice55 XOR (slice144 OR slice47), using the slice144 from before this step.
        this.state.slice144 = this.state.slice55 & ~this.state.slice142;
        this.state.slice142 ^= this.state.slice55;
        this.state.slice159 = this.state.slice31 & ~this.state.slice39;
        this.state.slice116 = this.state.slice159 ^ this.state.slice116;
        this.state.slice59 = this.state.slice55 & ~this.state.slice116;
        this.state.slice79 = this.state.slice31 & ~this.state.slice159;
        this.state.slice163 = this.state.slice47 & ~this.state.slice79;
        this.state.slice163 = this.state.slice31 ^ this.state.slice163;
        this.state.slice79 = this.state.slice47 & ~this.state.slice79;
        // slice47 AND NOT slice31 is written into three fields, and each copy is transformed
        // differently. slice91 is XORed with slice39 and ORed with slice55. slice49 is XORed with
        // slice57 once that is computed. slice92 is later XORed with slice31 OR slice39.
        this.state.slice49 = this.state.slice47 & ~this.state.slice31;
        this.state.slice91 = this.state.slice47 & ~this.state.slice31;
        this.state.slice91 = this.state.slice39 ^ this.state.slice91;
        this.state.slice91 = this.state.slice55 | this.state.slice91;
        this.state.slice92 = this.state.slice47 & ~this.state.slice31;
        this.state.slice57 = this.state.slice39 & this.state.slice31;
        this.state.slice98 = this.state.slice57 & ~this.state.slice55;
        this.state.slice98 = this.state.slice152 ^ this.state.slice98;
        this.state.slice98 = this.state.slice63 | this.state.slice98;
        this.state.slice49 = this.state.slice57 ^ this.state.slice49;
        this.state.slice86 = this.state.slice49 & ~this.state.slice55;
        this.state.slice86 = this.state.slice116 ^ this.state.slice86;
        this.state.slice86 &= ~this.state.slice63;
        this.state.slice49 &= this.state.slice55;
        this.state.slice49 = this.state.slice69 ^ this.state.slice49;
        this.state.slice49 &= ~this.state.slice63;
        this.state.slice49 = this.state.slice59 ^ this.state.slice49;
        this.state.slice49 = this.state.slice89 & this.state.slice49;
        // After these steps slice69 and slice59 hold the same value, (slice39 XOR (slice47 AND
        // slice57)) AND slice55. slice69 is later XORed with slice79 and slice59 with slice104, so
        // each copy leads to a different result.
        this.state.slice59 = this.state.slice47 & this.state.slice57;
        this.state.slice59 = this.state.slice39 ^ this.state.slice59;
        this.state.slice69 = this.state.slice59 & this.state.slice55;
        this.state.slice59 &= this.state.slice55;
        this.state.slice57 = this.state.slice47 & this.state.slice57;
        this.state.slice116 = this.state.slice39 & ~this.state.slice31;
        this.state.slice165 = this.state.slice55 & ~this.state.slice116;
        this.state.slice165 = this.state.slice147 ^ this.state.slice165;
        this.state.slice98 = this.state.slice165 ^ this.state.slice98;
        this.state.slice165 = this.state.slice47 & ~this.state.slice116;
        this.state.slice165 = this.state.slice159 ^ this.state.slice165;
        this.state.slice144 = this.state.slice165 ^ this.state.slice144;
        this.state.slice110 = this.state.slice144 ^ this.state.slice110;
        this.state.slice49 = this.state.slice110 ^ this.state.slice49;
        this.state.slice56 = this.state.slice49 ^ this.state.slice56;
        this.state.slice116 = this.state.slice47 & this.state.slice116;
        // slice49 = slice31 OR slice39 is read by the next six statements that build slice79,
        // slice104, slice57 and slice92, and only then overwritten. Its earlier value had already
        // gone into slice110 and slice56.
        this.state.slice49 = this.state.slice31 | this.state.slice39;
        this.state.slice79 = this.state.slice49 ^ this.state.slice79;
        this.state.slice91 = this.state.slice79 ^ this.state.slice91;
        this.state.slice91 = this.state.slice63 | this.state.slice91;
        this.state.slice91 = this.state.slice142 ^ this.state.slice91;
        this.state.slice69 = this.state.slice79 ^ this.state.slice69;
        this.state.slice79 = this.state.slice47 & ~this.state.slice49;
        this.state.slice79 &= this.state.slice55;
        this.state.slice79 = this.state.slice116 ^ this.state.slice79;
        this.state.slice86 = this.state.slice79 ^ this.state.slice86;
        this.state.slice86 = this.state.slice89 & ~this.state.slice86;
        this.state.slice86 = this.state.slice98 ^ this.state.slice86;
        // slice8 still has its entry value here, since it is first assigned much further down.
        // After this toggle slice86 is never reassigned and serves as a mask through to the end.
        this.state.slice86 ^= this.state.slice8;
        this.state.slice98 = this.state.slice86 & ~this.state.slice76;
        this.state.slice104 = this.state.slice49 ^ this.state.slice104;
        this.state.slice59 = this.state.slice104 ^ this.state.slice59;
        this.state.slice104 = this.state.slice47 & ~this.state.slice49;
        this.state.slice104 = this.state.slice159 ^ this.state.slice104;
        this.state.slice57 = this.state.slice49 ^ this.state.slice57;
        this.state.slice57 = this.state.slice55 & ~this.state.slice57;
        this.state.slice57 = this.state.slice152 ^ this.state.slice57;
        this.state.slice92 = this.state.slice49 ^ this.state.slice92;
        this.state.slice49 = this.state.slice55 & ~this.state.slice92;
        this.state.slice49 = this.state.slice163 ^ this.state.slice49;
        this.state.slice49 = this.state.slice63 | this.state.slice49;
        this.state.slice49 = this.state.slice57 ^ this.state.slice49;
        this.state.slice49 = this.state.slice89 & this.state.slice49;
        this.state.slice92 = this.state.slice55 & ~this.state.slice92;
        this.state.slice92 = this.state.slice104 ^ this.state.slice92;
        this.state.slice92 &= ~this.state.slice63;
        this.state.slice92 = this.state.slice59 ^ this.state.slice92;
        this.state.slice92 = this.state.slice89 & ~this.state.slice92;
        this.state.slice92 = this.state.slice91 ^ this.state.slice92;
        this.state.slice10 = this.state.slice92 ^ this.state.slice10;
        this.state.slice92 = this.state.slice55 & this.state.slice31;
        this.state.slice92 = this.state.slice147 ^ this.state.slice92;
        this.state.slice92 = this.state.slice63 | this.state.slice92;
        this.state.slice92 = this.state.slice69 ^ this.state.slice92;
        this.state.slice49 = this.state.slice92 ^ this.state.slice49;
        this.state.slice124 = this.state.slice49 ^ this.state.slice124;
        // slice61 is built from slice0, slice35, slice52 and slice118 and is never reassigned
        // afterwards, so every later AND NOT or OR with slice61 sees one value. Expressions over
        // it such as slice64 AND NOT slice61 are recomputed several times, each time into a field
        // whose older value has been used up.
        this.state.slice35 = this.state.slice0 | this.state.slice35;
        this.state.slice35 = this.state.slice52 ^ this.state.slice35;
        this.state.slice118 = this.state.slice35 ^ this.state.slice118;
        this.state.slice61 = this.state.slice118 ^ this.state.slice61;
        // OR with slice7 then XOR with slice7 yields slice61 AND NOT slice7. Masked by slice15 and
        // XORed back with slice61, this gives slice61 XOR (slice15 AND slice61 AND NOT slice7).
        // For slice61 = 1, slice7 = 0, slice15 = 1 the result is 0.
        this.state.slice118 = this.state.slice61 | this.state.slice7;
        this.state.slice118 = this.state.slice7 ^ this.state.slice118;
        this.state.slice118 = this.state.slice15 & this.state.slice118;
        this.state.slice118 = this.state.slice61 ^ this.state.slice118;
        this.state.slice35 = this.state.slice64 & ~this.state.slice61;
        this.state.slice35 = this.state.slice13 ^ this.state.slice35;
        this.state.slice52 = this.state.slice29 & ~this.state.slice61;
        this.state.slice52 = this.state.slice64 ^ this.state.slice52;
        // slice53 is split by slice52. Bits where both are set go to slice49, and bits of slice53
        // without slice52 go to slice92, so for any bit at most one of the two is 1.
        this.state.slice49 = this.state.slice53 & this.state.slice52;
        this.state.slice92 = this.state.slice53 & ~this.state.slice52;
        this.state.slice69 = this.state.slice64 & ~this.state.slice61;
        this.state.slice69 &= ~this.state.slice53;
        this.state.slice69 = this.state.slice7 & ~this.state.slice69;
        this.state.slice147 = this.state.slice39 & ~this.state.slice61;
        this.state.slice147 &= ~this.state.slice31;
        // slice138 still has its entry value here. This read must precede the AND NOT with slice61
        // further down, which changes slice138 in place.
        this.state.slice91 = this.state.slice61 | this.state.slice138;
        this.state.slice91 = this.state.slice126 ^ this.state.slice91;
        this.state.slice59 = this.state.slice65 & ~this.state.slice61;
        this.state.slice59 = this.state.slice137 ^ this.state.slice59;
        this.state.slice59 = this.state.slice15 & ~this.state.slice59;
        this.state.slice104 = this.state.slice13 & ~this.state.slice61;
        this.state.slice104 = this.state.slice37 ^ this.state.slice104;
        this.state.slice104 = this.state.slice53 & ~this.state.slice104;
        this.state.slice104 = this.state.slice35 ^ this.state.slice104;
        this.state.slice104 = this.state.slice7 & this.state.slice104;
        this.state.slice35 = this.state.slice61 | this.state.slice37;
        this.state.slice35 = this.state.slice1 ^ this.state.slice35;
        this.state.slice49 = this.state.slice35 ^ this.state.slice49;
        this.state.slice35 = this.state.slice64 & ~this.state.slice61;
        this.state.slice35 = this.state.slice37 ^ this.state.slice35;
        this.state.slice35 = this.state.slice53 & ~this.state.slice35;
        this.state.slice57 = this.state.slice39 & ~this.state.slice61;
        this.state.slice57 = this.state.slice65 ^ this.state.slice57;
        this.state.slice57 &= this.state.slice15;
        this.state.slice57 = this.state.slice141 ^ this.state.slice57;
        // slice65 (slice7 XOR (slice61 OR slice126)) feeds slice163 through an OR with slice15
        // before it is itself masked by NOT slice15. Reversing those two steps would feed the
        // masked value instead.
        this.state.slice65 = this.state.slice61 | this.state.slice126;
        this.state.slice65 = this.state.slice7 ^ this.state.slice65;
        this.state.slice163 = this.state.slice15 | this.state.slice65;
        this.state.slice163 = this.state.slice141 ^ this.state.slice163;
        this.state.slice163 &= ~this.state.slice31;
        this.state.slice65 &= ~this.state.slice15;
        this.state.slice138 &= ~this.state.slice61;
        this.state.slice138 = this.state.slice39 ^ this.state.slice138;
        this.state.slice138 = this.state.slice15 & ~this.state.slice138;
        this.state.slice138 = this.state.slice91 ^ this.state.slice138;
        this.state.slice138 = this.state.slice31 | this.state.slice138;
        // slice91 and slice143 both become slice61 OR the old slice143, because the first
        // assignment leaves slice143 untouched. They then diverge, XORed with slice64 and slice13
        // respectively.
        this.state.slice91 = this.state.slice61 | this.state.slice143;
        this.state.slice91 = this.state.slice64 ^ this.state.slice91;
        this.state.slice152 = this.state.slice37 ^ this.state.slice61;
        this.state.slice48 = this.state.slice61 | this.state.slice48;
        this.state.slice48 = this.state.slice7 ^ this.state.slice48;
        this.state.slice143 = this.state.slice61 | this.state.slice143;
        this.state.slice143 = this.state.slice13 ^ this.state.slice143;
        this.state.slice92 = this.state.slice143 ^ this.state.slice92;
        // slice141 AND NOT slice61, XORed with slice141, leaves slice141 AND slice61. With both 1
        // the masked term is 0 and the XOR gives 1; with slice61 = 0 the XOR cancels to 0. The
        // result is then masked by NOT slice15 and ORed with slice31.
        this.state.slice143 = this.state.slice141 & ~this.state.slice61;
        this.state.slice143 = this.state.slice141 ^ this.state.slice143;
        this.state.slice143 &= ~this.state.slice15;
        this.state.slice143 = this.state.slice31 | this.state.slice143;
        this.state.slice159 = this.state.slice29 & ~this.state.slice61;
        this.state.slice159 = this.state.slice27 ^ this.state.slice159;
        this.state.slice159 = this.state.slice53 & ~this.state.slice159;
        this.state.slice27 = this.state.slice29 ^ this.state.slice61;
        this.state.slice80 = this.state.slice27 ^ this.state.slice80;
        this.state.slice104 = this.state.slice80 ^ this.state.slice104;
        // slice141 is rebuilt only after its previous value has been used above. It is combined
        // with slice73, slice31, slice48 and slice23, merged with slice138 and folded into
        // slice50.
        this.state.slice141 = this.state.slice61 | this.state.slice141;
        this.state.slice141 = this.state.slice73 ^ this.state.slice141;
        this.state.slice141 = this.state.slice31 | this.state.slice141;
        this.state.slice141 = this.state.slice48 ^ this.state.slice141;
        this.state.slice141 = this.state.slice23 | this.state.slice141;
        this.state.slice106 &= ~this.state.slice61;
        this.state.slice106 = this.state.slice37 ^ this.state.slice106;
        this.state.slice106 = this.state.slice53 & ~this.state.slice106;
        this.state.slice106 = this.state.slice152 ^ this.state.slice106;
        // The entry value of slice137 was read once above, when it went into slice59. Toggling it
        // here affects only the chain through slice59 and slice138 that ends in slice50.
        this.state.slice137 ^= this.state.slice61;
        this.state.slice59 = this.state.slice137 ^ this.state.slice59;
        this.state.slice138 = this.state.slice59 ^ this.state.slice138;
        this.state.slice141 = this.state.slice138 ^ this.state.slice141;
        this.state.slice50 = this.state.slice141 ^ this.state.slice50;
        // Three fields receive slice50 OR slice34 so that each can absorb a different term below.
        // slice59 is XORed with slice4, slice141 with slice142 AND NOT slice4, and slice138 with
        // slice34 AND slice4.
        this.state.slice141 = this.state.slice50 | this.state.slice34;
        this.state.slice138 = this.state.slice50 | this.state.slice34;
        this.state.slice59 = this.state.slice50 | this.state.slice34;
        this.state.slice137 = this.state.slice34 & ~this.state.slice50;
        // slice53 AND slice78 is computed twice because slice152, which holds the first copy, is
        // rewritten in between. The first copy passes through slice91, slice7 and NOT slice45; the
        // second is XORed with slice27, ANDed with slice7 and XORed with slice106. The two are
        // then combined and folded into slice2.
        this.state.slice78 ^= this.state.slice61;
        this.state.slice152 = this.state.slice53 & this.state.slice78;
        this.state.slice152 = this.state.slice91 ^ this.state.slice152;
        this.state.slice91 = this.state.slice7 & ~this.state.slice152;
        this.state.slice91 = this.state.slice152 ^ this.state.slice91;
        this.state.slice91 &= ~this.state.slice45;
        this.state.slice152 = this.state.slice53 & this.state.slice78;
        this.state.slice152 = this.state.slice27 ^ this.state.slice152;
        this.state.slice152 = this.state.slice7 & this.state.slice152;
        this.state.slice152 = this.state.slice106 ^ this.state.slice152;
        this.state.slice91 = this.state.slice152 ^ this.state.slice91;
        this.state.slice2 = this.state.slice91 ^ this.state.slice2;
        this.state.slice78 |= this.state.slice53;
        this.state.slice78 = this.state.slice7 & ~this.state.slice78;
        this.state.slice91 = this.state.slice61 | this.state.slice126;
        this.state.slice91 &= ~this.state.slice31;
        this.state.slice91 = this.state.slice118 ^ this.state.slice91;
        this.state.slice91 &= ~this.state.slice23;
        this.state.slice118 = this.state.slice61 | this.state.slice64;
        this.state.slice118 = this.state.slice29 ^ this.state.slice118;
        this.state.slice35 = this.state.slice118 ^ this.state.slice35;
        this.state.slice69 = this.state.slice35 ^ this.state.slice69;
        this.state.slice93 = this.state.slice118 ^ this.state.slice93;
        this.state.slice93 = this.state.slice7 & ~this.state.slice93;
        this.state.slice93 = this.state.slice92 ^ this.state.slice93;
        // slice61 OR slice126, XORed with slice126, leaves slice61 AND NOT slice126. The same OR
        // was also computed into slice65 and slice91 above, each time into a field whose older
        // value had been consumed.
        this.state.slice92 = this.state.slice61 | this.state.slice126;
        this.state.slice92 = this.state.slice126 ^ this.state.slice92;
        this.state.slice147 = this.state.slice92 ^ this.state.slice147;
        this.state.slice147 |= this.state.slice23;
        this.state.slice92 = this.state.slice61 | this.state.slice29;
        this.state.slice92 = this.state.slice53 & ~this.state.slice92;
        this.state.slice92 = this.state.slice13 ^ this.state.slice92;
        this.state.slice92 = this.state.slice7 & ~this.state.slice92;
        this.state.slice92 = this.state.slice37 ^ this.state.slice92;
        this.state.slice92 |= this.state.slice45;
        this.state.slice92 = this.state.slice104 ^ this.state.slice92;
        this.state.slice22 = this.state.slice92 ^ this.state.slice22;
        this.state.slice92 = this.state.slice14 & ~this.state.slice22;
        this.state.slice104 = this.state.slice22 ^ this.state.slice14;
        this.state.slice13 = this.state.slice53 & ~this.state.slice61;
        this.state.slice13 = this.state.slice52 ^ this.state.slice13;
        this.state.slice78 = this.state.slice13 ^ this.state.slice78;
        this.state.slice78 = this.state.slice45 | this.state.slice78;
        this.state.slice78 = this.state.slice69 ^ this.state.slice78;
        // slice4 takes its final value here. The following statements derive from slice4, slice34
        // and slice50 a set of AND, OR, AND NOT and XOR combinations, several in duplicate fields,
        // which later steps read.
        this.state.slice4 = this.state.slice78 ^ this.state.slice4;
        this.state.slice78 = this.state.slice4 & ~this.state.slice50;
        this.state.slice69 = this.state.slice4 & ~this.state.slice34;
        // slice13, slice52 and slice118 all receive slice4 AND NOT slice34 AND NOT slice50.
        // slice52 is then XORed with slice34 AND slice4, and slice118 with slice34 OR slice4. For
        // slice4 = 1, slice34 = 0, slice50 = 0 both start at 1, and slice118 ends at 0.
        this.state.slice13 = this.state.slice69 & ~this.state.slice50;
        this.state.slice52 = this.state.slice69 & ~this.state.slice50;
        this.state.slice118 = this.state.slice69 & ~this.state.slice50;
        // slice50 OR slice4, XORed with slice4, leaves slice50 AND NOT slice4, by the same
        // OR-then-XOR shape used earlier.
        this.state.slice35 = this.state.slice50 | this.state.slice4;
        this.state.slice35 = this.state.slice4 ^ this.state.slice35;
        this.state.slice152 = this.state.slice34 ^ this.state.slice4;
        this.state.slice106 = this.state.slice152 & ~this.state.slice50;
        this.state.slice78 = this.state.slice152 ^ this.state.slice78;
        this.state.slice27 = this.state.slice152 & ~this.state.slice50;
        this.state.slice152 = this.state.slice50 | this.state.slice152;
        this.state.slice152 = this.state.slice34 ^ this.state.slice152;
        this.state.slice59 = this.state.slice4 ^ this.state.slice59;
        this.state.slice73 = this.state.slice50 | this.state.slice4;
        this.state.slice73 = this.state.slice69 ^ this.state.slice73;
        this.state.slice80 = this.state.slice4 ^ this.state.slice50;
        this.state.slice79 = this.state.slice4 & ~this.state.slice50;
        this.state.slice116 = this.state.slice4 & ~this.state.slice50;
        this.state.slice142 = this.state.slice34 | this.state.slice4;
        this.state.slice137 = this.state.slice142 ^ this.state.slice137;
        this.state.slice110 = this.state.slice50 | this.state.slice142;
        this.state.slice110 = this.state.slice69 ^ this.state.slice110;
        this.state.slice118 = this.state.slice142 ^ this.state.slice118;
        this.state.slice116 = this.state.slice142 ^ this.state.slice116;
        // Because slice142 is slice34 OR slice4, slice142 AND NOT slice4 equals slice34 AND NOT
        // slice4. For slice34 = 1, slice4 = 0 it is 1; wherever slice4 = 1 it is 0. Once slice141
        // absorbs this value, slice69 is reused for slice50 OR slice142.
        this.state.slice69 = this.state.slice142 & ~this.state.slice4;
        this.state.slice141 = this.state.slice69 ^ this.state.slice141;
        this.state.slice69 = this.state.slice50 | this.state.slice142;
        this.state.slice144 = this.state.slice50 | this.state.slice4;
        this.state.slice165 = this.state.slice34 & ~this.state.slice4;
        this.state.slice166 = this.state.slice165 & ~this.state.slice50;
        this.state.slice166 = this.state.slice34 ^ this.state.slice166;
        this.state.slice79 = this.state.slice165 ^ this.state.slice79;
        this.state.slice3 = this.state.slice165 & ~this.state.slice50;
        this.state.slice3 = this.state.slice142 ^ this.state.slice3;
        this.state.slice27 = this.state.slice165 ^ this.state.slice27;
        // slice165 first holds slice34 AND slice4 and is folded into slice106, slice138, slice52
        // and slice151. It is then replaced by slice4 AND NOT slice165, which equals slice4 AND
        // NOT slice34.
        this.state.slice165 = this.state.slice34 & this.state.slice4;
        this.state.slice106 = this.state.slice165 ^ this.state.slice106;
        this.state.slice138 = this.state.slice165 ^ this.state.slice138;
        this.state.slice52 = this.state.slice165 ^ this.state.slice52;
        this.state.slice151 = this.state.slice50 | this.state.slice165;
        this.state.slice151 = this.state.slice34 ^ this.state.slice151;
        this.state.slice165 = this.state.slice4 & ~this.state.slice165;
        // slice133 gets a fresh value here. Its earlier value was last read when slice151 was
        // built near the top of the method.
        this.state.slice133 = this.state.slice126 & ~this.state.slice61;
        this.state.slice133 = this.state.slice39 ^ this.state.slice133;
        this.state.slice111 = this.state.slice133 ^ this.state.slice111;
        this.state.slice111 &= ~this.state.slice31;
        this.state.slice111 = this.state.slice57 ^ this.state.slice111;
        this.state.slice111 = this.state.slice23 | this.state.slice111;
        this.state.slice65 = this.state.slice133 ^ this.state.slice65;
        this.state.slice163 = this.state.slice65 ^ this.state.slice163;
        this.state.slice147 = this.state.slice163 ^ this.state.slice147;
        this.state.slice122 = this.state.slice147 ^ this.state.slice122;
        this.state.slice147 = this.state.slice4 & ~this.state.slice122;
        this.state.slice163 = this.state.slice56 & ~this.state.slice122;
        // Masking in place keeps the entry bits of slice1 only where slice61 is 0. The result is
        // then XORed with slice64 and carried into slice159.
        this.state.slice1 &= ~this.state.slice61;
        this.state.slice1 = this.state.slice64 ^ this.state.slice1;
        this.state.slice159 = this.state.slice1 ^ this.state.slice159;
        this.state.slice159 = this.state.slice7 & this.state.slice159;
        this.state.slice159 = this.state.slice49 ^ this.state.slice159;
        this.state.slice159 = this.state.slice45 | this.state.slice159;
        this.state.slice159 = this.state.slice93 ^ this.state.slice159;
        // slice16 still holds its entry value here; it is changed in place only further down.
        // slice159 is not reassigned after this toggle and is combined with slice76 into slice93
        // and slice49, and with slice86 into slice1.
        this.state.slice159 ^= this.state.slice16;
        this.state.slice93 = this.state.slice76 | this.state.slice159;
        this.state.slice49 = this.state.slice159 & ~this.state.slice76;
        this.state.slice1 = this.state.slice86 | this.state.slice159;
        // Clearing by NOT slice61 and NOT slice15 and then XORing slice61 gives slice61 OR
        // (slice126 AND NOT slice15). Where slice61 is 1 the masked bits are 0 and the XOR sets 1;
        // otherwise the masked slice126 passes through. The entry value of slice126 has already
        // been read several times above.
        this.state.slice126 &= ~this.state.slice61;
        this.state.slice126 &= ~this.state.slice15;
        this.state.slice126 = this.state.slice61 ^ this.state.slice126;
        this.state.slice126 = this.state.slice31 | this.state.slice126;
        this.state.slice126 = this.state.slice103 ^ this.state.slice126;
        this.state.slice91 = this.state.slice126 ^ this.state.slice91;
        this.state.slice32 = this.state.slice91 ^ this.state.slice32;
        this.state.slice91 = this.state.slice39 & ~this.state.slice61;
        this.state.slice91 = this.state.slice7 ^ this.state.slice91;
        this.state.slice91 &= ~this.state.slice15;
        this.state.slice91 = this.state.slice48 ^ this.state.slice91;
        this.state.slice143 = this.state.slice91 ^ this.state.slice143;
        this.state.slice111 = this.state.slice143 ^ this.state.slice111;
        this.state.slice54 = this.state.slice111 ^ this.state.slice54;
        this.state.slice111 = this.state.slice54 | this.state.slice164;
        // slice155 has its entry value here. It is masked by NOT slice0, XORed with slice17,
        // masked by slice62 and XORed with slice66, then folded into slice9. slice9 is then
        // combined with slice134, slice115, slice89 and slice112 in the statements that follow.
        this.state.slice155 &= ~this.state.slice0;
        this.state.slice155 = this.state.slice17 ^ this.state.slice155;
        this.state.slice155 = this.state.slice62 & this.state.slice155;
        this.state.slice155 = this.state.slice66 ^ this.state.slice155;
        this.state.slice9 = this.state.slice155 ^ this.state.slice9;
        this.state.slice155 = this.state.slice148 ^ this.state.slice9;
        // slice66 first becomes slice9 AND NOT slice134 and is then split by slice89. The AND part
        // goes to slice17 and the AND NOT part stays in slice66, with the AND taken before slice66
        // is overwritten.
        this.state.slice66 = this.state.slice9 & ~this.state.slice134;
        this.state.slice17 = this.state.slice89 & this.state.slice66;
        this.state.slice66 = this.state.slice89 & ~this.state.slice66;
        this.state.slice66 = this.state.slice157 ^ this.state.slice66;
        this.state.slice66 = this.state.slice112 & this.state.slice66;
        this.state.slice143 = this.state.slice9 & ~this.state.slice115;
        this.state.slice143 = this.state.slice134 ^ this.state.slice143;
        this.state.slice143 = this.state.slice89 & this.state.slice143;
        // slice9 AND NOT slice134 is recomputed into slice91 and twice into slice64, because each
        // holder is reused. The copies then meet different XOR partners: slice115, slice81 and
        // slice157. slice9 AND slice134 is likewise recomputed into slice155, slice103 and
        // slice143.
        this.state.slice91 = this.state.slice9 & ~this.state.slice134;
        this.state.slice91 = this.state.slice115 ^ this.state.slice91;
        this.state.slice48 = this.state.slice89 & this.state.slice91;
        this.state.slice48 = this.state.slice155 ^ this.state.slice48;
        this.state.slice66 = this.state.slice48 ^ this.state.slice66;
        this.state.slice48 = this.state.slice89 | this.state.slice91;
        this.state.slice48 = this.state.slice112 & this.state.slice48;
        this.state.slice155 = this.state.slice9 & this.state.slice134;
        this.state.slice155 = this.state.slice81 ^ this.state.slice155;
        // slice126 and slice155 receive the same value, slice89 AND slice155. slice155 is then
        // XORed with slice81 XOR (slice9 AND NOT slice134), and slice126 later with slice148.
        this.state.slice126 = this.state.slice89 & this.state.slice155;
        this.state.slice155 = this.state.slice89 & this.state.slice155;
        this.state.slice103 = this.state.slice9 & this.state.slice134;
        this.state.slice103 = this.state.slice115 ^ this.state.slice103;
        this.state.slice103 = this.state.slice89 & ~this.state.slice103;
        this.state.slice64 = this.state.slice9 & ~this.state.slice134;
        this.state.slice64 = this.state.slice81 ^ this.state.slice64;
        this.state.slice155 = this.state.slice64 ^ this.state.slice155;
        this.state.slice155 = this.state.slice112 & ~this.state.slice155;
        this.state.slice64 = this.state.slice9 & ~this.state.slice134;
        this.state.slice64 = this.state.slice157 ^ this.state.slice64;
        this.state.slice64 = this.state.slice89 & this.state.slice64;
        this.state.slice64 = this.state.slice112 & ~this.state.slice64;
        this.state.slice81 = this.state.slice157 ^ this.state.slice9;
        this.state.slice143 = this.state.slice81 ^ this.state.slice143;
        this.state.slice81 &= ~this.state.slice89;
        // slice88 and, further down, slice148 are each masked by slice9 against their own current
        // value before being XORed with slice157 and slice70. slice70 still has its entry value
        // when slice88 is rebuilt from it.
        this.state.slice88 = this.state.slice9 & ~this.state.slice88;
        this.state.slice88 = this.state.slice157 ^ this.state.slice88;
        this.state.slice81 = this.state.slice88 ^ this.state.slice81;
        this.state.slice81 = this.state.slice112 & this.state.slice81;
        this.state.slice81 = this.state.slice143 ^ this.state.slice81;
        this.state.slice81 = this.state.slice63 | this.state.slice81;
        this.state.slice143 = this.state.slice134 ^ this.state.slice9;
        this.state.slice143 = this.state.slice89 & this.state.slice143;
        this.state.slice143 = this.state.slice88 ^ this.state.slice143;
        this.state.slice88 = this.state.slice9 & ~this.state.slice70;
        this.state.slice17 = this.state.slice88 ^ this.state.slice17;
        this.state.slice155 = this.state.slice17 ^ this.state.slice155;
        this.state.slice155 &= this.state.slice63;
        this.state.slice148 = this.state.slice9 & ~this.state.slice148;
        this.state.slice148 = this.state.slice70 ^ this.state.slice148;
        this.state.slice139 = this.state.slice148 ^ this.state.slice139;
        this.state.slice139 = this.state.slice112 & ~this.state.slice139;
        this.state.slice139 = this.state.slice63 & ~this.state.slice139;
        this.state.slice139 = this.state.slice66 ^ this.state.slice139;
        this.state.slice40 = this.state.slice139 ^ this.state.slice40;
        this.state.slice126 = this.state.slice148 ^ this.state.slice126;
        this.state.slice126 = this.state.slice112 & this.state.slice126;
        this.state.slice126 = this.state.slice143 ^ this.state.slice126;
        this.state.slice126 &= this.state.slice63;
        // slice9 AND slice134, XORed with slice134, leaves slice134 AND NOT slice9. Where slice134
        // is 1, the result is 1 exactly where slice9 is 0.
        this.state.slice143 = this.state.slice9 & this.state.slice134;
        this.state.slice143 = this.state.slice134 ^ this.state.slice143;
        this.state.slice143 = this.state.slice89 & ~this.state.slice143;
        this.state.slice143 = this.state.slice91 ^ this.state.slice143;
        this.state.slice64 = this.state.slice143 ^ this.state.slice64;
        this.state.slice126 = this.state.slice64 ^ this.state.slice126;
        // slice30 takes its final value here. Together with slice22, slice14 and slice164 it
        // drives the dense block below, which builds products for many fields.
        this.state.slice30 = this.state.slice126 ^ this.state.slice30;
        // Since slice126 = slice30 AND NOT slice22, slice30 AND NOT slice126 equals slice30 AND
        // slice22. For slice30 = 1, slice22 = 1, slice126 is 0 and slice143 is 1; for slice22 = 0,
        // slice126 is 1 and slice143 is 0.
        this.state.slice126 = this.state.slice30 & ~this.state.slice22;
        this.state.slice143 = this.state.slice30 & ~this.state.slice126;
        this.state.slice143 ^= this.state.slice14;
        this.state.slice91 = this.state.slice164 | this.state.slice30;
        this.state.slice148 = this.state.slice54 | this.state.slice91;
        // By the same reasoning, slice66 ends as slice30 AND slice164, the same value later
        // written directly into slice127.
        this.state.slice139 = this.state.slice30 & ~this.state.slice164;
        this.state.slice66 = this.state.slice30 & ~this.state.slice139;
        this.state.slice70 = this.state.slice14 & ~this.state.slice30;
        this.state.slice17 = this.state.slice30 & this.state.slice22;
        this.state.slice70 = this.state.slice17 ^ this.state.slice70;
        this.state.slice88 = this.state.slice14 & this.state.slice17;
        this.state.slice157 = this.state.slice164 ^ this.state.slice30;
        // slice14 AND slice30 is written four times, into slice65, slice133, slice90 and slice113.
        // Each copy gets a different XOR partner: slice30 AND NOT slice22, slice30 AND slice22,
        // slice22 AND NOT slice30, and slice22.
        this.state.slice65 = this.state.slice14 & this.state.slice30;
        this.state.slice65 = this.state.slice126 ^ this.state.slice65;
        this.state.slice133 = this.state.slice14 & this.state.slice30;
        this.state.slice133 = this.state.slice17 ^ this.state.slice133;
        // slice17 is rewritten three times in this block: as slice30 AND slice22, as slice22 AND
        // NOT slice30, and as slice126 XOR (slice14 AND NOT slice30). Each reader between rewrites
        // picks up the version current at that point, so the statements cannot be reordered
        // freely.
        this.state.slice17 = this.state.slice22 & ~this.state.slice30;
        this.state.slice57 = this.state.slice17 | this.state.slice30;
        this.state.slice57 ^= this.state.slice14;
        this.state.slice88 = this.state.slice17 ^ this.state.slice88;
        this.state.slice90 = this.state.slice14 & this.state.slice30;
        this.state.slice90 = this.state.slice17 ^ this.state.slice90;
        this.state.slice17 = this.state.slice14 & ~this.state.slice30;
        this.state.slice17 = this.state.slice126 ^ this.state.slice17;
        this.state.slice68 = this.state.slice14 & ~this.state.slice30;
        this.state.slice43 = this.state.slice164 & ~this.state.slice30;
        this.state.slice125 = this.state.slice30 | this.state.slice43;
        // slice96 = slice22 XOR slice30 feeds slice150, slice87, slice68 and slice146. slice150
        // and slice87 differ only in using slice14 AND NOT slice96 versus slice14 AND slice96
        // before the XOR with slice96.
        this.state.slice96 = this.state.slice22 ^ this.state.slice30;
        this.state.slice150 = this.state.slice14 & ~this.state.slice96;
        this.state.slice150 = this.state.slice96 ^ this.state.slice150;
        this.state.slice87 = this.state.slice14 & this.state.slice96;
        this.state.slice87 = this.state.slice96 ^ this.state.slice87;
        this.state.slice68 = this.state.slice96 ^ this.state.slice68;
        this.state.slice146 = this.state.slice14 & this.state.slice96;
        this.state.slice146 = this.state.slice30 ^ this.state.slice146;
        this.state.slice113 = this.state.slice14 & this.state.slice30;
        this.state.slice113 = this.state.slice22 ^ this.state.slice113;
        this.state.slice127 = this.state.slice164 & this.state.slice30;
        this.state.slice81 = this.state.slice64 ^ this.state.slice81;
        this.state.slice26 = this.state.slice81 ^ this.state.slice26;
        this.state.slice85 = this.state.slice9 & this.state.slice85;
        this.state.slice85 = this.state.slice134 ^ this.state.slice85;
        this.state.slice103 = this.state.slice85 ^ this.state.slice103;
        this.state.slice48 = this.state.slice103 ^ this.state.slice48;
        this.state.slice155 = this.state.slice48 ^ this.state.slice155;
        this.state.slice12 = this.state.slice155 ^ this.state.slice12;
        this.state.slice147 = this.state.slice12 & ~this.state.slice147;
        // slice16 leaves its entry value only now, after its earlier read into slice159. The chain
        // ending in slice154 uses the slice128 produced near the top, not the slice0 AND slice32
        // value slice128 briefly held.
        this.state.slice16 &= this.state.slice0;
        this.state.slice16 = this.state.slice67 ^ this.state.slice16;
        this.state.slice16 = this.state.slice8 | this.state.slice16;
        this.state.slice102 = this.state.slice16 ^ this.state.slice102;
        this.state.slice102 &= ~this.state.slice62;
        this.state.slice102 = this.state.slice128 ^ this.state.slice102;
        // slice154 is the main mask for the next long stretch and for the later block on slice129.
        // It is reassigned only near the end of the method, after its last use in those blocks.
        this.state.slice154 = this.state.slice102 ^ this.state.slice154;
        // slice19 OR (slice154 AND NOT slice161) goes into both slice128 and slice102. Later,
        // slice128 absorbs slice103 and slice102 absorbs slice58, and both are masked with
        // slice117.
        this.state.slice102 = this.state.slice154 & ~this.state.slice161;
        this.state.slice128 = this.state.slice19 | this.state.slice102;
        this.state.slice102 = this.state.slice19 | this.state.slice102;
        this.state.slice94 = this.state.slice154 & this.state.slice94;
        this.state.slice94 = this.state.slice167 ^ this.state.slice94;
        this.state.slice94 = this.state.slice75 & ~this.state.slice94;
        this.state.slice160 = this.state.slice154 & ~this.state.slice160;
        this.state.slice160 = this.state.slice169 ^ this.state.slice160;
        // slice154 AND NOT slice161, XORed with slice161, equals slice161 OR slice154 because the
        // operands share no set bits; for slice161 = 0, slice154 = 1 it gives 1. The entry value
        // of slice169 was consumed just above, by the XOR into slice160.
        this.state.slice169 = this.state.slice154 & ~this.state.slice161;
        this.state.slice169 = this.state.slice161 ^ this.state.slice169;
        this.state.slice169 = this.state.slice19 & this.state.slice169;
        this.state.slice100 = this.state.slice154 & ~this.state.slice100;
        this.state.slice100 = this.state.slice114 ^ this.state.slice100;
        this.state.slice100 = this.state.slice75 & ~this.state.slice100;
        this.state.slice153 &= ~this.state.slice154;
        this.state.slice114 = this.state.slice154 & ~this.state.slice19;
        this.state.slice167 = this.state.slice154 & this.state.slice161;
        this.state.slice16 = this.state.slice154 & ~this.state.slice77;
        this.state.slice16 = this.state.slice101 ^ this.state.slice16;
        this.state.slice8 = this.state.slice154 & this.state.slice156;
        this.state.slice8 = this.state.slice145 ^ this.state.slice8;
        this.state.slice8 = this.state.slice75 & ~this.state.slice8;
        this.state.slice28 = this.state.slice154 & ~this.state.slice28;
        this.state.slice28 = this.state.slice72 ^ this.state.slice28;
        this.state.slice28 = this.state.slice75 & ~this.state.slice28;
        this.state.slice28 = this.state.slice160 ^ this.state.slice28;
        // slice154 AND slice161, XORed with slice161, leaves slice161 AND NOT slice154, which is
        // then cleared wherever slice19 is set.
        this.state.slice160 = this.state.slice154 & this.state.slice161;
        this.state.slice160 = this.state.slice161 ^ this.state.slice160;
        this.state.slice160 &= ~this.state.slice19;
        this.state.slice72 = this.state.slice58 | this.state.slice154;
        this.state.slice72 = this.state.slice101 ^ this.state.slice72;
        this.state.slice8 = this.state.slice72 ^ this.state.slice8;
        this.state.slice72 = this.state.slice154 & this.state.slice101;
        this.state.slice72 = this.state.slice162 ^ this.state.slice72;
        this.state.slice72 = this.state.slice75 & this.state.slice72;
        this.state.slice72 = this.state.slice123 ^ this.state.slice72;
        this.state.slice72 = this.state.slice121 & ~this.state.slice72;
        this.state.slice72 = this.state.slice28 ^ this.state.slice72;
        this.state.slice46 = this.state.slice72 ^ this.state.slice46;
        this.state.slice99 = this.state.slice154 & ~this.state.slice99;
        this.state.slice99 = this.state.slice58 ^ this.state.slice99;
        this.state.slice99 = this.state.slice75 & this.state.slice99;
        this.state.slice99 = this.state.slice16 ^ this.state.slice99;
        this.state.slice130 = this.state.slice154 & ~this.state.slice130;
        this.state.slice130 = this.state.slice162 ^ this.state.slice130;
        this.state.slice94 = this.state.slice130 ^ this.state.slice94;
        this.state.slice156 = this.state.slice154 & this.state.slice156;
        this.state.slice156 = this.state.slice158 ^ this.state.slice156;
        this.state.slice156 = this.state.slice121 & ~this.state.slice156;
        this.state.slice156 = this.state.slice94 ^ this.state.slice156;
        this.state.slice20 = this.state.slice156 ^ this.state.slice20;
        // slice20 is combined with slice4, slice122 and slice12. slice158 = slice20 XOR slice4 is
        // masked by NOT slice122 three separate times and ORed with slice122 twice, and each copy
        // continues into a different chain.
        this.state.slice156 = this.state.slice20 | this.state.slice4;
        this.state.slice94 = this.state.slice20 & ~this.state.slice122;
        this.state.slice158 = this.state.slice20 ^ this.state.slice4;
        this.state.slice130 = this.state.slice158 & ~this.state.slice122;
        this.state.slice130 = this.state.slice20 ^ this.state.slice130;
        this.state.slice130 = this.state.slice12 & ~this.state.slice130;
        this.state.slice162 = this.state.slice158 & ~this.state.slice122;
        this.state.slice162 = this.state.slice156 ^ this.state.slice162;
        this.state.slice162 = this.state.slice12 & ~this.state.slice162;
        this.state.slice156 = this.state.slice158 & ~this.state.slice122;
        this.state.slice156 = this.state.slice4 ^ this.state.slice156;
        this.state.slice147 = this.state.slice156 ^ this.state.slice147;
        this.state.slice94 = this.state.slice158 ^ this.state.slice94;
        this.state.slice94 = this.state.slice12 & this.state.slice94;
        this.state.slice156 = this.state.slice122 | this.state.slice158;
        this.state.slice156 = this.state.slice20 ^ this.state.slice156;
        this.state.slice162 = this.state.slice156 ^ this.state.slice162;
        this.state.slice156 = this.state.slice122 | this.state.slice158;
        this.state.slice156 = this.state.slice158 ^ this.state.slice156;
        // slice156 is split by slice12: the AND part goes to slice158 and the rest stays in
        // slice156. The AND must be read before slice156 is masked in place.
        this.state.slice158 = this.state.slice156 & this.state.slice12;
        this.state.slice156 &= ~this.state.slice12;
        this.state.slice16 = this.state.slice4 & ~this.state.slice20;
        this.state.slice58 = this.state.slice122 | this.state.slice16;
        this.state.slice72 = this.state.slice12 & ~this.state.slice16;
        this.state.slice158 = this.state.slice16 ^ this.state.slice158;
        this.state.slice158 = this.state.slice36 | this.state.slice158;
        this.state.slice28 = this.state.slice16 & ~this.state.slice122;
        this.state.slice123 = this.state.slice122 | this.state.slice20;
        this.state.slice145 = this.state.slice4 & this.state.slice20;
        this.state.slice123 = this.state.slice145 ^ this.state.slice123;
        this.state.slice94 = this.state.slice123 ^ this.state.slice94;
        this.state.slice158 = this.state.slice94 ^ this.state.slice158;
        this.state.slice94 = this.state.slice20 & ~this.state.slice4;
        this.state.slice123 = this.state.slice94 & ~this.state.slice122;
        this.state.slice123 = this.state.slice16 ^ this.state.slice123;
        this.state.slice72 = this.state.slice123 ^ this.state.slice72;
        this.state.slice72 = this.state.slice36 | this.state.slice72;
        this.state.slice72 = this.state.slice162 ^ this.state.slice72;
        // slice72 is split by slice124 the same way: slice162 takes slice124 AND NOT slice72
        // before slice72 is cleared where slice124 is set. The old slice162 had just been folded
        // into slice72.
        this.state.slice162 = this.state.slice124 & ~this.state.slice72;
        this.state.slice72 &= ~this.state.slice124;
        this.state.slice123 = this.state.slice12 & ~this.state.slice94;
        this.state.slice123 = this.state.slice28 ^ this.state.slice123;
        this.state.slice123 &= ~this.state.slice36;
        this.state.slice58 = this.state.slice94 ^ this.state.slice58;
        this.state.slice130 = this.state.slice58 ^ this.state.slice130;
        this.state.slice123 = this.state.slice130 ^ this.state.slice123;
        // slice158 XOR (slice124 OR slice123) is folded into slice11. slice123 continues as
        // slice158 XOR (slice124 AND slice123) XOR slice75. The OR is computed before the AND
        // narrows slice123.
        this.state.slice130 = this.state.slice124 | this.state.slice123;
        this.state.slice130 = this.state.slice158 ^ this.state.slice130;
        this.state.slice11 = this.state.slice130 ^ this.state.slice11;
        this.state.slice123 &= this.state.slice124;
        this.state.slice123 = this.state.slice158 ^ this.state.slice123;
        this.state.slice123 ^= this.state.slice75;
        this.state.slice156 = this.state.slice94 ^ this.state.slice156;
        this.state.slice156 = this.state.slice36 | this.state.slice156;
        this.state.slice156 = this.state.slice147 ^ this.state.slice156;
        this.state.slice72 = this.state.slice156 ^ this.state.slice72;
        // slice53 and slice63 change only after all their earlier reads in this method, so those
        // reads saw the entry values. The new slice63 is used again when slice39 is split against
        // it.
        this.state.slice53 = this.state.slice72 ^ this.state.slice53;
        this.state.slice162 = this.state.slice156 ^ this.state.slice162;
        this.state.slice63 = this.state.slice162 ^ this.state.slice63;
        this.state.slice101 = this.state.slice154 & ~this.state.slice101;
        this.state.slice101 = this.state.slice82 ^ this.state.slice101;
        this.state.slice100 = this.state.slice101 ^ this.state.slice100;
        this.state.slice100 = this.state.slice121 & ~this.state.slice100;
        this.state.slice100 = this.state.slice99 ^ this.state.slice100;
        this.state.slice132 = this.state.slice100 ^ this.state.slice132;
        // slice132 AND NOT slice122 goes into slice99 and slice101, and slice101 AND slice56 is
        // then written into both slice82 and slice101. slice56 is also split by slice122 OR
        // slice132 into slice72 and slice156.
        this.state.slice100 = this.state.slice132 | this.state.slice92;
        this.state.slice99 = this.state.slice132 & ~this.state.slice122;
        this.state.slice101 = this.state.slice132 & ~this.state.slice122;
        this.state.slice82 = this.state.slice101 & this.state.slice56;
        this.state.slice101 &= this.state.slice56;
        this.state.slice162 = this.state.slice56 | this.state.slice132;
        this.state.slice162 &= ~this.state.slice36;
        this.state.slice156 = this.state.slice122 | this.state.slice132;
        this.state.slice72 = this.state.slice56 & ~this.state.slice156;
        this.state.slice156 = this.state.slice56 & this.state.slice156;
        // slice77 uses its entry value here. The chain through slice107, slice75, slice153,
        // slice121 and slice8 ends in slice135, which drives the block that follows.
        this.state.slice77 = this.state.slice154 & this.state.slice77;
        this.state.slice77 = this.state.slice107 ^ this.state.slice77;
        this.state.slice77 = this.state.slice75 & ~this.state.slice77;
        this.state.slice77 = this.state.slice153 ^ this.state.slice77;
        this.state.slice77 = this.state.slice121 & ~this.state.slice77;
        this.state.slice77 = this.state.slice8 ^ this.state.slice77;
        this.state.slice135 = this.state.slice77 ^ this.state.slice135;
        this.state.slice77 = this.state.slice135 & ~this.state.slice2;
        this.state.slice77 &= ~this.state.slice149;
        // slice8 is reused for slice135 OR slice26; its earlier value went into slice77 just
        // above. slice8 AND NOT slice2 then appears in slice107, slice94 and slice158, each
        // feeding a different chain.
        this.state.slice8 = this.state.slice135 | this.state.slice26;
        this.state.slice153 = this.state.slice2 | this.state.slice8;
        this.state.slice153 = this.state.slice8 ^ this.state.slice153;
        this.state.slice153 = this.state.slice34 & this.state.slice153;
        this.state.slice107 = this.state.slice8 & ~this.state.slice2;
        this.state.slice107 = this.state.slice135 ^ this.state.slice107;
        this.state.slice147 = this.state.slice34 & this.state.slice107;
        this.state.slice107 &= ~this.state.slice34;
        this.state.slice94 = this.state.slice8 & ~this.state.slice2;
        this.state.slice158 = this.state.slice8 & ~this.state.slice2;
        this.state.slice130 = this.state.slice8 & ~this.state.slice26;
        this.state.slice58 = this.state.slice2 | this.state.slice130;
        this.state.slice58 = this.state.slice135 ^ this.state.slice58;
        this.state.slice130 = this.state.slice2 | this.state.slice130;
        this.state.slice130 |= this.state.slice34;
        // slice28 first becomes slice135 AND NOT slice26. slice16 takes that value masked by NOT
        // slice2 and XORed with slice26, before slice28 itself is masked by NOT slice2 in place.
        this.state.slice28 = this.state.slice135 & ~this.state.slice26;
        this.state.slice16 = this.state.slice28 & ~this.state.slice2;
        this.state.slice16 = this.state.slice26 ^ this.state.slice16;
        this.state.slice28 &= ~this.state.slice2;
        this.state.slice145 = this.state.slice135 & ~this.state.slice2;
        this.state.slice67 = this.state.slice135 ^ this.state.slice26;
        this.state.slice155 = this.state.slice67 & ~this.state.slice2;
        this.state.slice48 = this.state.slice34 | this.state.slice155;
        this.state.slice48 = this.state.slice58 ^ this.state.slice48;
        this.state.slice155 &= ~this.state.slice34;
        this.state.slice155 = this.state.slice16 ^ this.state.slice155;
        this.state.slice158 = this.state.slice67 ^ this.state.slice158;
        this.state.slice158 &= ~this.state.slice34;
        this.state.slice158 = this.state.slice58 ^ this.state.slice158;
        this.state.slice158 |= this.state.slice105;
        this.state.slice107 = this.state.slice67 ^ this.state.slice107;
        this.state.slice28 = this.state.slice67 ^ this.state.slice28;
        this.state.slice16 = this.state.slice34 & this.state.slice28;
        this.state.slice16 = this.state.slice105 | this.state.slice16;
        this.state.slice16 = this.state.slice48 ^ this.state.slice16;
        this.state.slice28 = this.state.slice34 & ~this.state.slice28;
        this.state.slice28 = this.state.slice58 ^ this.state.slice28;
        this.state.slice158 = this.state.slice28 ^ this.state.slice158;
        // slice135 AND NOT slice2, XORed with slice135, leaves slice135 AND slice2. With both 1
        // the masked term is 0 and the XOR gives 1; with slice2 = 0 the XOR cancels to 0.
        this.state.slice28 = this.state.slice135 & ~this.state.slice2;
        this.state.slice28 = this.state.slice135 ^ this.state.slice28;
        this.state.slice58 = this.state.slice28 & ~this.state.slice34;
        this.state.slice153 = this.state.slice28 ^ this.state.slice153;
        this.state.slice48 = this.state.slice2 | this.state.slice135;
        this.state.slice48 = this.state.slice8 ^ this.state.slice48;
        this.state.slice48 |= this.state.slice34;
        this.state.slice48 = this.state.slice2 ^ this.state.slice48;
        this.state.slice48 = this.state.slice105 | this.state.slice48;
        this.state.slice48 = this.state.slice107 ^ this.state.slice48;
        // With slice107 = slice135 AND slice26, slice26 AND NOT slice107 equals slice26 AND NOT
        // slice135, which is then ORed with slice2. slice103 takes slice107 XOR slice2 before
        // slice107 is reassigned further down.
        this.state.slice107 = this.state.slice135 & this.state.slice26;
        this.state.slice8 = this.state.slice26 & ~this.state.slice107;
        this.state.slice8 = this.state.slice2 | this.state.slice8;
        this.state.slice103 = this.state.slice107 ^ this.state.slice2;
        this.state.slice147 = this.state.slice103 ^ this.state.slice147;
        this.state.slice147 &= ~this.state.slice105;
        this.state.slice58 = this.state.slice107 ^ this.state.slice58;
        this.state.slice58 &= ~this.state.slice105;
        this.state.slice107 = this.state.slice26 & ~this.state.slice135;
        this.state.slice85 = this.state.slice107 & ~this.state.slice34;
        this.state.slice85 = this.state.slice28 ^ this.state.slice85;
        this.state.slice85 &= ~this.state.slice105;
        this.state.slice85 = this.state.slice153 ^ this.state.slice85;
        this.state.slice85 = this.state.slice10 & ~this.state.slice85;
        this.state.slice153 = this.state.slice107 & ~this.state.slice2;
        this.state.slice130 = this.state.slice153 ^ this.state.slice130;
        this.state.slice130 = this.state.slice10 & this.state.slice130;
        this.state.slice130 = this.state.slice158 ^ this.state.slice130;
        // Every earlier read of slice45 used it as an OR or mask term. Toggling it now leaves
        // those earlier results based on its entry value.
        this.state.slice45 = this.state.slice130 ^ this.state.slice45;
        this.state.slice8 = this.state.slice107 ^ this.state.slice8;
        this.state.slice8 = this.state.slice34 & ~this.state.slice8;
        this.state.slice8 = this.state.slice67 ^ this.state.slice8;
        this.state.slice147 = this.state.slice8 ^ this.state.slice147;
        this.state.slice85 = this.state.slice147 ^ this.state.slice85;
        // After slice39 is updated, slice85 and slice147 split it by slice63. slice39 AND NOT
        // slice63, XORed with slice63, gives slice63 OR slice39 in slice8. For slice39 = 1,
        // slice63 = 0, slice147 and slice8 are 1 and slice85 is 0.
        this.state.slice39 = this.state.slice85 ^ this.state.slice39;
        this.state.slice85 = this.state.slice39 & this.state.slice63;
        this.state.slice147 = this.state.slice39 & ~this.state.slice63;
        this.state.slice8 = this.state.slice39 & ~this.state.slice63;
        this.state.slice8 = this.state.slice63 ^ this.state.slice8;
        this.state.slice94 = this.state.slice107 ^ this.state.slice94;
        this.state.slice94 &= ~this.state.slice34;
        this.state.slice94 = this.state.slice103 ^ this.state.slice94;
        this.state.slice58 = this.state.slice94 ^ this.state.slice58;
        this.state.slice58 = this.state.slice10 & ~this.state.slice58;
        this.state.slice58 = this.state.slice48 ^ this.state.slice58;
        // slice33 is toggled once here. Later it is masked against the updated slice154 from both
        // sides, giving slice28 and slice49.
        this.state.slice33 = this.state.slice58 ^ this.state.slice33;
        this.state.slice107 ^= this.state.slice2;
        this.state.slice107 = this.state.slice34 & ~this.state.slice107;
        this.state.slice107 = this.state.slice2 ^ this.state.slice107;
        this.state.slice107 |= this.state.slice105;
        this.state.slice107 = this.state.slice155 ^ this.state.slice107;
        this.state.slice107 = this.state.slice10 & this.state.slice107;
        this.state.slice107 = this.state.slice16 ^ this.state.slice107;
        this.state.slice134 = this.state.slice107 ^ this.state.slice134;
        // slice0 and slice62 are overwritten only after every earlier read of their entry values.
        // Moving this block up would hand those earlier steps the new values.
        this.state.slice0 = this.state.slice109 & ~this.state.slice0;
        this.state.slice0 = this.state.slice131 ^ this.state.slice0;
        this.state.slice0 = this.state.slice62 & ~this.state.slice0;
        this.state.slice0 = this.state.slice71 ^ this.state.slice0;
        // slice129 and slice161 now form the basis of a block shaped like the one on slice154.
        // slice71 = slice161 AND slice129 makes slice129 AND NOT slice71 equal to slice129 AND NOT
        // slice161, so for slice129 = 1, slice161 = 1, slice62 is 0.
        this.state.slice129 = this.state.slice0 ^ this.state.slice129;
        this.state.slice167 = this.state.slice129 ^ this.state.slice167;
        this.state.slice167 |= this.state.slice19;
        this.state.slice0 = this.state.slice154 & this.state.slice129;
        this.state.slice71 = this.state.slice161 & this.state.slice129;
        this.state.slice62 = this.state.slice129 & ~this.state.slice71;
        this.state.slice131 = this.state.slice154 & ~this.state.slice62;
        this.state.slice131 = this.state.slice62 ^ this.state.slice131;
        this.state.slice131 |= this.state.slice19;
        // slice154 AND NOT slice71, XORed with slice71, is slice154 OR slice71, since the two
        // never overlap. The result is then cleared where slice19 is set.
        this.state.slice62 = this.state.slice154 & ~this.state.slice71;
        this.state.slice62 = this.state.slice71 ^ this.state.slice62;
        this.state.slice62 &= ~this.state.slice19;
        this.state.slice109 = this.state.slice19 & ~this.state.slice71;
        this.state.slice107 = this.state.slice154 & ~this.state.slice71;
        this.state.slice16 = this.state.slice19 & this.state.slice71;
        this.state.slice155 = this.state.slice154 & ~this.state.slice71;
        this.state.slice58 = this.state.slice154 & this.state.slice71;
        this.state.slice58 = this.state.slice129 ^ this.state.slice58;
        this.state.slice102 = this.state.slice58 ^ this.state.slice102;
        this.state.slice102 = this.state.slice117 & this.state.slice102;
        this.state.slice62 = this.state.slice58 ^ this.state.slice62;
        // slice48 = slice129 AND NOT slice161 is ANDed with slice154 three separate times, into
        // slice94, slice103 and slice0, and each holder is reused right after. slice117 then masks
        // several of the resulting chains before they merge into slice167.
        this.state.slice48 = this.state.slice129 & ~this.state.slice161;
        this.state.slice94 = this.state.slice154 & this.state.slice48;
        this.state.slice94 = this.state.slice48 ^ this.state.slice94;
        this.state.slice109 = this.state.slice94 ^ this.state.slice109;
        this.state.slice109 = this.state.slice117 & ~this.state.slice109;
        this.state.slice94 &= ~this.state.slice19;
        this.state.slice103 = this.state.slice154 & this.state.slice48;
        this.state.slice103 = this.state.slice161 ^ this.state.slice103;
        this.state.slice128 = this.state.slice103 ^ this.state.slice128;
        this.state.slice128 = this.state.slice117 & ~this.state.slice128;
        this.state.slice128 = this.state.slice94 ^ this.state.slice128;
        this.state.slice128 = this.state.slice75 & ~this.state.slice128;
        this.state.slice0 = this.state.slice48 ^ this.state.slice0;
        this.state.slice167 = this.state.slice0 ^ this.state.slice167;
        this.state.slice167 = this.state.slice117 & ~this.state.slice167;
        this.state.slice0 = this.state.slice154 & this.state.slice48;
        this.state.slice0 = this.state.slice71 ^ this.state.slice0;
        this.state.slice16 = this.state.slice0 ^ this.state.slice16;
        this.state.slice16 = this.state.slice117 & ~this.state.slice16;
        this.state.slice16 = this.state.slice62 ^ this.state.slice16;
        this.state.slice62 = this.state.slice19 & ~this.state.slice0;
        this.state.slice62 = this.state.slice58 ^ this.state.slice62;
        this.state.slice167 = this.state.slice62 ^ this.state.slice167;
        this.state.slice167 = this.state.slice75 & this.state.slice167;
        this.state.slice62 = this.state.slice129 & ~this.state.slice19;
        // slice58 = slice161 XOR slice129 is masked by slice154 twice, into slice71 and slice94,
        // and XORed with slice154 once. These copies feed slice131, slice94 (finally XORed with
        // slice19) and slice107.
        this.state.slice58 = this.state.slice161 ^ this.state.slice129;
        this.state.slice71 = this.state.slice154 & ~this.state.slice58;
        this.state.slice94 = this.state.slice58 ^ this.state.slice154;
        this.state.slice131 = this.state.slice94 ^ this.state.slice131;
        this.state.slice94 = this.state.slice154 & ~this.state.slice58;
        this.state.slice94 = this.state.slice48 ^ this.state.slice94;
        this.state.slice94 ^= this.state.slice19;
        this.state.slice107 = this.state.slice58 ^ this.state.slice107;
        this.state.slice160 = this.state.slice107 ^ this.state.slice160;
        this.state.slice102 = this.state.slice160 ^ this.state.slice102;
        this.state.slice102 = this.state.slice75 & ~this.state.slice102;
        this.state.slice160 = this.state.slice19 & ~this.state.slice129;
        this.state.slice160 = this.state.slice0 ^ this.state.slice160;
        this.state.slice160 = this.state.slice117 & this.state.slice160;
        this.state.slice0 = this.state.slice129 | this.state.slice161;
        this.state.slice155 = this.state.slice0 ^ this.state.slice155;
        this.state.slice62 = this.state.slice155 ^ this.state.slice62;
        this.state.slice160 = this.state.slice62 ^ this.state.slice160;
        this.state.slice167 = this.state.slice160 ^ this.state.slice167;
        // slice24 changes only now, after its reads near the top fed slice144, slice57 and
        // slice128, and it keeps this value to the end. slice24 AND NOT slice86, XORed with
        // slice24, leaves slice24 AND slice86, which is then ORed with slice76.
        this.state.slice24 = this.state.slice167 ^ this.state.slice24;
        this.state.slice167 = this.state.slice24 & ~this.state.slice86;
        this.state.slice167 = this.state.slice24 ^ this.state.slice167;
        this.state.slice167 = this.state.slice76 | this.state.slice167;
        this.state.slice160 = this.state.slice24 ^ this.state.slice2;
        this.state.slice62 = this.state.slice135 & this.state.slice160;
        this.state.slice62 = this.state.slice2 ^ this.state.slice62;
        this.state.slice155 = this.state.slice160 ^ this.state.slice135;
        this.state.slice107 = this.state.slice149 | this.state.slice160;
        this.state.slice58 = this.state.slice135 & this.state.slice160;
        this.state.slice48 = this.state.slice135 & this.state.slice24;
        this.state.slice103 = this.state.slice2 | this.state.slice24;
        this.state.slice103 = this.state.slice135 & ~this.state.slice103;
        this.state.slice103 &= ~this.state.slice149;
        this.state.slice67 = this.state.slice24 & this.state.slice2;
        // With slice67 = slice24 AND slice2, slice135 AND slice67 XORed with slice67 leaves
        // slice67 AND NOT slice135, that is slice24 AND slice2 AND NOT slice135.
        this.state.slice130 = this.state.slice135 & this.state.slice67;
        this.state.slice130 = this.state.slice67 ^ this.state.slice130;
        this.state.slice107 = this.state.slice130 ^ this.state.slice107;
        this.state.slice107 = this.state.slice40 & ~this.state.slice107;
        this.state.slice107 = this.state.slice32 | this.state.slice107;
        this.state.slice130 &= ~this.state.slice149;
        this.state.slice158 = this.state.slice149 | this.state.slice67;
        this.state.slice158 = this.state.slice155 ^ this.state.slice158;
        this.state.slice67 &= ~this.state.slice149;
        this.state.slice67 = this.state.slice62 ^ this.state.slice67;
        this.state.slice67 = this.state.slice40 & ~this.state.slice67;
        // slice155 = slice24 AND NOT slice159 makes slice159 OR slice155 equal to slice159 OR
        // slice24; for slice159 = 0, slice24 = 1 it is 1. slice64 and slice81 both hold that value
        // AND NOT slice86, and slice18 holds it XOR slice86.
        this.state.slice155 = this.state.slice24 & ~this.state.slice159;
        this.state.slice153 = this.state.slice155 ^ this.state.slice86;
        this.state.slice153 &= ~this.state.slice76;
        this.state.slice28 = this.state.slice86 | this.state.slice155;
        this.state.slice28 = this.state.slice155 ^ this.state.slice28;
        this.state.slice153 = this.state.slice28 ^ this.state.slice153;
        this.state.slice28 = this.state.slice155 & ~this.state.slice86;
        this.state.slice81 = this.state.slice159 | this.state.slice155;
        this.state.slice64 = this.state.slice81 & ~this.state.slice86;
        this.state.slice18 = this.state.slice81 ^ this.state.slice86;
        this.state.slice119 = this.state.slice76 | this.state.slice18;
        this.state.slice119 = this.state.slice64 ^ this.state.slice119;
        this.state.slice119 &= ~this.state.slice32;
        this.state.slice81 &= ~this.state.slice86;
        // slice24 AND NOT slice86 goes into slice140 and slice97 here, and again into slice81 at
        // the very end. Each copy takes a different XOR partner.
        this.state.slice140 = this.state.slice24 & ~this.state.slice86;
        this.state.slice95 = this.state.slice86 | this.state.slice24;
        this.state.slice97 = this.state.slice24 & ~this.state.slice86;
        // slice74 first serves as slice2 AND NOT slice24 for slice103 and slice120. It then
        // becomes slice2 AND NOT that value, which is slice2 AND slice24: for slice24 = 1 the
        // inner term is 0 and the result is slice2; for slice24 = 0 the result is 0.
        this.state.slice74 = this.state.slice2 & ~this.state.slice24;
        this.state.slice103 = this.state.slice74 ^ this.state.slice103;
        this.state.slice67 = this.state.slice103 ^ this.state.slice67;
        this.state.slice67 &= ~this.state.slice32;
        this.state.slice103 = this.state.slice135 & this.state.slice74;
        this.state.slice103 &= ~this.state.slice149;
        this.state.slice120 = this.state.slice149 & this.state.slice74;
        this.state.slice74 = this.state.slice2 & ~this.state.slice74;
        this.state.slice58 = this.state.slice74 ^ this.state.slice58;
        this.state.slice25 = this.state.slice135 & ~this.state.slice74;
        this.state.slice25 = this.state.slice160 ^ this.state.slice25;
        this.state.slice25 = this.state.slice149 | this.state.slice25;
        this.state.slice48 = this.state.slice74 ^ this.state.slice48;
        this.state.slice74 = this.state.slice135 & ~this.state.slice24;
        this.state.slice130 = this.state.slice74 ^ this.state.slice130;
        this.state.slice130 = this.state.slice40 & ~this.state.slice130;
        this.state.slice130 = this.state.slice158 ^ this.state.slice130;
        this.state.slice67 = this.state.slice130 ^ this.state.slice67;
        // Once slice19 is folded in, slice67 is final and, with slice123, drives the products
        // below. slice67 AND slice123, XORed with slice123, gives slice123 AND NOT slice67.
        // slice67 AND NOT slice123, XORed with slice123, gives slice123 OR slice67.
        this.state.slice67 ^= this.state.slice19;
        this.state.slice130 = this.state.slice67 & ~this.state.slice123;
        this.state.slice158 = this.state.slice67 & this.state.slice123;
        this.state.slice158 = this.state.slice123 ^ this.state.slice158;
        this.state.slice74 = this.state.slice67 & this.state.slice123;
        this.state.slice136 = this.state.slice67 & ~this.state.slice123;
        this.state.slice136 = this.state.slice123 ^ this.state.slice136;
        this.state.slice171 = this.state.slice67 & this.state.slice123;
        this.state.slice83 = this.state.slice24 ^ this.state.slice159;
        this.state.slice97 = this.state.slice83 ^ this.state.slice97;
        this.state.slice170 = this.state.slice97 & ~this.state.slice76;
        this.state.slice170 = this.state.slice32 | this.state.slice170;
        this.state.slice83 ^= this.state.slice86;
        this.state.slice49 = this.state.slice83 ^ this.state.slice49;
        // slice83 is reused as slice159 AND NOT slice24. After slice168, slice140, slice81 and
        // slice28 have read it, it becomes slice159 AND NOT that value, which is slice159 AND
        // slice24.
        this.state.slice83 = this.state.slice159 & ~this.state.slice24;
        this.state.slice168 = this.state.slice86 | this.state.slice83;
        this.state.slice93 = this.state.slice168 ^ this.state.slice93;
        this.state.slice168 = this.state.slice93 & ~this.state.slice32;
        this.state.slice168 = this.state.slice93 ^ this.state.slice168;
        this.state.slice168 = this.state.slice164 & ~this.state.slice168;
        this.state.slice140 = this.state.slice83 ^ this.state.slice140;
        this.state.slice167 = this.state.slice140 ^ this.state.slice167;
        this.state.slice167 = this.state.slice32 | this.state.slice167;
        this.state.slice167 = this.state.slice49 ^ this.state.slice167;
        this.state.slice168 = this.state.slice167 ^ this.state.slice168;
        this.state.slice41 = this.state.slice168 ^ this.state.slice41;
        this.state.slice140 = this.state.slice76 & ~this.state.slice140;
        this.state.slice140 = this.state.slice32 | this.state.slice140;
        this.state.slice81 = this.state.slice83 ^ this.state.slice81;
        this.state.slice168 = this.state.slice83 ^ this.state.slice86;
        this.state.slice168 = this.state.slice76 & ~this.state.slice168;
        this.state.slice168 = this.state.slice97 ^ this.state.slice168;
        this.state.slice140 = this.state.slice168 ^ this.state.slice140;
        this.state.slice28 = this.state.slice83 ^ this.state.slice28;
        this.state.slice98 = this.state.slice28 ^ this.state.slice98;
        this.state.slice170 = this.state.slice98 ^ this.state.slice170;
        this.state.slice83 = this.state.slice159 & ~this.state.slice83;
        this.state.slice1 = this.state.slice83 ^ this.state.slice1;
        this.state.slice1 = this.state.slice76 & this.state.slice1;
        this.state.slice1 = this.state.slice64 ^ this.state.slice1;
        this.state.slice119 = this.state.slice1 ^ this.state.slice119;
        this.state.slice119 &= ~this.state.slice164;
        this.state.slice119 = this.state.slice140 ^ this.state.slice119;
        // This is the first change to slice154 since its long run as a mask. Every read below sees
        // the new value, and the earlier blocks that used it keep their results.
        this.state.slice154 = this.state.slice119 ^ this.state.slice154;
        this.state.slice119 = this.state.slice123 & ~this.state.slice154;
        this.state.slice74 = this.state.slice119 ^ this.state.slice74;
        // slice119 = slice154 XOR slice123 is ANDed with slice67 into slice1, slice64 and slice98.
        // Each copy is then XORed with a different term: slice154, slice123, and slice154 AND NOT
        // slice123.
        this.state.slice119 = this.state.slice154 ^ this.state.slice123;
        this.state.slice1 = this.state.slice67 & this.state.slice119;
        this.state.slice1 = this.state.slice154 ^ this.state.slice1;
        this.state.slice64 = this.state.slice67 & this.state.slice119;
        this.state.slice64 = this.state.slice123 ^ this.state.slice64;
        this.state.slice98 = this.state.slice67 & this.state.slice119;
        this.state.slice28 = this.state.slice33 & ~this.state.slice154;
        // With slice168 = slice154 AND slice123, slice123 AND NOT slice168 is slice123 AND NOT
        // slice154, and slice167 becomes slice67 AND NOT that. Later, slice154 AND NOT slice123 is
        // XORed into it.
        this.state.slice168 = this.state.slice154 & this.state.slice123;
        this.state.slice97 = this.state.slice67 & ~this.state.slice168;
        this.state.slice167 = this.state.slice123 & ~this.state.slice168;
        this.state.slice167 = this.state.slice67 & ~this.state.slice167;
        this.state.slice49 = this.state.slice33 & this.state.slice154;
        // slice93 = slice154 OR slice123 is combined with slice67 into slice60, slice171, slice6,
        // slice172, slice173, slice97 and slice175. slice6 and slice175 both start from slice67
        // AND NOT slice93, and slice175 is then XORed with slice154.
        this.state.slice93 = this.state.slice154 | this.state.slice123;
        this.state.slice60 = this.state.slice67 & this.state.slice93;
        this.state.slice60 = this.state.slice119 ^ this.state.slice60;
        this.state.slice171 = this.state.slice93 ^ this.state.slice171;
        this.state.slice6 = this.state.slice67 & ~this.state.slice93;
        this.state.slice172 = this.state.slice67 & this.state.slice93;
        this.state.slice172 = this.state.slice123 ^ this.state.slice172;
        this.state.slice173 = this.state.slice93 ^ this.state.slice67;
        this.state.slice97 = this.state.slice93 ^ this.state.slice97;
        // slice93 AND NOT slice123 equals slice154 AND NOT slice123, the same value recomputed
        // into slice176. slice67 AND slice176 goes to slice177 and to slice176 itself, which is
        // then XORed with slice93.
        this.state.slice174 = this.state.slice93 & ~this.state.slice123;
        this.state.slice174 = this.state.slice67 & ~this.state.slice174;
        this.state.slice175 = this.state.slice67 & ~this.state.slice93;
        this.state.slice175 = this.state.slice154 ^ this.state.slice175;
        this.state.slice176 = this.state.slice154 & ~this.state.slice123;
        this.state.slice98 = this.state.slice176 ^ this.state.slice98;
        this.state.slice177 = this.state.slice67 & this.state.slice176;
        this.state.slice167 = this.state.slice176 ^ this.state.slice167;
        this.state.slice176 = this.state.slice67 & this.state.slice176;
        this.state.slice176 = this.state.slice93 ^ this.state.slice176;
        // slice95 is toggled by slice83 (now slice159 AND slice24) and used twice. Masked by NOT
        // slice76 it goes into slice83; masked in place it starts the chain that ends in slice84.
        this.state.slice95 = this.state.slice83 ^ this.state.slice95;
        this.state.slice83 = this.state.slice95 & ~this.state.slice76;
        this.state.slice83 = this.state.slice81 ^ this.state.slice83;
        this.state.slice83 = this.state.slice32 | this.state.slice83;
        this.state.slice95 &= ~this.state.slice76;
        this.state.slice95 = this.state.slice86 ^ this.state.slice95;
        this.state.slice95 = this.state.slice32 | this.state.slice95;
        this.state.slice95 = this.state.slice153 ^ this.state.slice95;
        this.state.slice95 = this.state.slice164 & this.state.slice95;
        this.state.slice95 = this.state.slice170 ^ this.state.slice95;
        this.state.slice84 = this.state.slice95 ^ this.state.slice84;
        // slice95 is reused for slice24 AND NOT slice2. slice135 AND slice95, XORed with slice95,
        // leaves slice95 AND NOT slice135, and slice2 OR slice95 in slice48 equals slice2 OR
        // slice24.
        this.state.slice95 = this.state.slice24 & ~this.state.slice2;
        this.state.slice170 = this.state.slice135 & this.state.slice95;
        this.state.slice170 = this.state.slice95 ^ this.state.slice170;
        this.state.slice153 = this.state.slice40 & ~this.state.slice170;
        this.state.slice81 = this.state.slice149 | this.state.slice95;
        this.state.slice81 = this.state.slice48 ^ this.state.slice81;
        this.state.slice81 = this.state.slice40 & this.state.slice81;
        this.state.slice81 = this.state.slice170 ^ this.state.slice81;
        this.state.slice81 = this.state.slice32 | this.state.slice81;
        this.state.slice170 = this.state.slice135 & ~this.state.slice95;
        this.state.slice48 = this.state.slice2 | this.state.slice95;
        this.state.slice178 = this.state.slice48 ^ this.state.slice135;
        this.state.slice103 = this.state.slice178 ^ this.state.slice103;
        this.state.slice103 = this.state.slice40 & this.state.slice103;
        this.state.slice170 = this.state.slice48 ^ this.state.slice170;
        this.state.slice170 &= ~this.state.slice149;
        this.state.slice170 = this.state.slice58 ^ this.state.slice170;
        this.state.slice77 = this.state.slice48 ^ this.state.slice77;
        // slice135 AND NOT slice95, XORed with slice95, is slice95 OR slice135, since the operands
        // do not overlap; for slice95 = 0, slice135 = 1 it gives 1. It is then masked by slice149
        // and XORed with slice160.
        this.state.slice48 = this.state.slice135 & ~this.state.slice95;
        this.state.slice48 = this.state.slice95 ^ this.state.slice48;
        this.state.slice48 &= this.state.slice149;
        this.state.slice48 = this.state.slice160 ^ this.state.slice48;
        this.state.slice153 = this.state.slice48 ^ this.state.slice153;
        this.state.slice81 = this.state.slice153 ^ this.state.slice81;
        // Every earlier read of slice15 used it as a mask or OR term. This toggle comes after all
        // of them, so those results rest on its entry value.
        this.state.slice15 = this.state.slice81 ^ this.state.slice15;
        // slice81 is rebuilt from slice24 AND NOT slice86, XORed with slice155 (slice24 AND NOT
        // slice159), ORed with slice76 and XORed with slice18. It keeps that value when the method
        // returns.
        this.state.slice81 = this.state.slice24 & ~this.state.slice86;
        this.state.slice81 = this.state.slice155 ^ this.state.slice81;
        this.state.slice81 = this.state.slice76 | this.state.slice81;
        this.state.slice81 = this.state.slice18 ^ this.state.slice81;
    }
}
