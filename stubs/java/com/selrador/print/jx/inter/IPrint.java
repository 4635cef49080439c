// Stand-in for the printer wrapper's IPrint marker (not in the first commit, not on any registry).
package com.selrador.print.jx.inter;

public interface IPrint {
}
