package valsazo.android.gtma;

/**
 * Fixed integer ids, grouped by letter as a base value plus numbered variants. As compile-time
 * constants they are copied into every class that reads them, so a change reaches only callers
 * that are recompiled.
 */
public final class ResourceIds {
    /**
     * Among the upper-case groups only resA has a third variant, resA2. The others stop at 1.
     */
    public static final int resA = 2131099689;
	public static final int resA0 = 2131099754;
	public static final int resA1 = 2131099820;
	public static final int resA2 = 2131099907;
	
	public static final int resB = 2131099690;
	public static final int resB0 = 2131099759;
	public static final int resB1 = 2131099821;
	
	public static final int resC = 2131099691;
	public static final int resC0 = 2131099762;
	public static final int resC1 = 2131099822;
	
	public static final int resD = 2131099692;
	public static final int resD0 = 2131099763;
	public static final int resD1 = 2131099827;
	
	public static final int resE = 2131099693;
	public static final int resE0 = 2131099764;
	public static final int resE1 = 2131099828;
	
	public static final int resF = 2131099694;
	public static final int resF0 = 2131099765;
	public static final int resF1 = 2131099829;
	
	public static final int resG = 2131099695;
	public static final int resG0 = 2131099766;
	public static final int resG1 = 2131099830;
	
	public static final int resH = 2131099696;
	public static final int resH0 = 2131099767;
	public static final int resH1 = 2131099831;
	
	public static final int resI = 2131099697;
	public static final int resI0 = 2131099768;
	public static final int resI1 = 2131099832;
	
	public static final int resJ = 2131099698;
	public static final int resJ0 = 2131099769;
	public static final int resJ1 = 2131099833;
	
	public static final int resK = 2131099699;
	public static final int resK0 = 2131099770;
	public static final int resK1 = 2131099834;
	
	/**
	 * The values are not contiguous, so never derive one id by adding an offset to another. For
	 * example, resK is 2131099699 but resL is 2131099704, a step of 5.
	 */
	public static final int resL = 2131099704;
	public static final int resL0 = 2131099771;
	public static final int resL1 = 2131099835;
	
	public static final int resM = 2131099705;
	public static final int resM0 = 2131099772;
	public static final int resM1 = 2131099836;
	
	public static final int resN = 2131099706;
	public static final int resN0 = 2131099774;
	public static final int resN1 = 2131099837;
	
	public static final int resO = 2131099707;
	public static final int resO0 = 2131099777;
	public static final int resO1 = 2131099838;
	
	public static final int resP = 2131099708;
	public static final int resP0 = 2131099778;
	public static final int resP1 = 2131099839;
	
	public static final int resQ = 2131099709;
	public static final int resQ0 = 2131099779;
	public static final int resQ1 = 2131099840;
	
	public static final int resR = 2131099710;
	public static final int resR0 = 2131099780;
	public static final int resR1 = 2131099841;
	
	public static final int resS = 2131099711;
	public static final int resS0 = 2131099781;
	public static final int resS1 = 2131099842;
	
	public static final int resT = 2131099712;
	public static final int resT0 = 2131099782;
	public static final int resT1 = 2131099849;
	
	public static final int resU = 2131099713;
	public static final int resU0 = 2131099783;
	public static final int resU1 = 2131099850;
	
	public static final int resV = 2131099714;
	public static final int resV0 = 2131099784;
	public static final int resV1 = 2131099851;

	/**
	 * Another jump: resV is 2131099714 and resW is 2131099722, a step of 8.
	 */
	public static final int resW = 2131099722;
	public static final int resW0 = 2131099786;
	public static final int resW1 = 2131099852;
   
	public static final int resX = 2131099723;
	public static final int resX0 = 2131099788;
	public static final int resX1 = 2131099853;
	
	public static final int resY = 2131099724;
	public static final int resY0 = 2131099790;
	public static final int resY1 = 2131099854;
	
	public static final int resZ = 2131099725;
	public static final int resZ0 = 2131099791;
	public static final int resZ1 = 2131099855;
	
	/**
	 * Each lower-case group has variants 0, 1 and 2. Their values sit just below the upper-case
	 * ones: res_z is 2131099688 and resA is 2131099689, res_z0 is 2131099753 and resA0 is
	 * 2131099754.
	 */
	public static final int res_a = 2131099653;
	public static final int res_a0 = 2131099726;
	public static final int res_a1 = 2131099792;
	public static final int res_a2 = 2131099856;
	
	public static final int res_b = 2131099655;
	public static final int res_b0 = 2131099727;
	public static final int res_b1 = 2131099793;
	public static final int res_b2 = 2131099857;
	
	public static final int res_c = 2131099658;
	public static final int res_c0 = 2131099728;
	public static final int res_c1 = 2131099794;
	public static final int res_c2 = 2131099858;
	
	public static final int res_d = 2131099659;
	public static final int res_d0 = 2131099729;
	public static final int res_d1 = 2131099797;
	public static final int res_d2 = 2131099859;
	
	public static final int res_e = 2131099660;
	public static final int res_e0 = 2131099730;
	public static final int res_e1 = 2131099798;
	public static final int res_e2 = 2131099860;
	
	/**
	 * The base values skip here too: res_e is 2131099660 and res_f is 2131099667.
	 */
	public static final int res_f = 2131099667;
	public static final int res_f0 = 2131099731;
	public static final int res_f1 = 2131099799;
	public static final int res_f2 = 2131099864;
	
	public static final int res_g = 2131099668;
	public static final int res_g0 = 2131099732;
	public static final int res_g1 = 2131099800;
	public static final int res_g2 = 2131099866;
	
	public static final int res_h = 2131099670;
	public static final int res_h0 = 2131099733;
	public static final int res_h1 = 2131099801;
	public static final int res_h2 = 2131099867;
	
	public static final int res_i = 2131099671;
	public static final int res_i0 = 2131099734;
	public static final int res_i1 = 2131099802;
	public static final int res_i2 = 2131099869;
	
	public static final int res_j = 2131099672;
	public static final int res_j0 = 2131099735;
	public static final int res_j1 = 2131099803;
	public static final int res_j2 = 2131099870;
	
	public static final int res_k = 2131099673;
	public static final int res_k0 = 2131099737;
	public static final int res_k1 = 2131099804;
	public static final int res_k2 = 2131099871;
	
	public static final int res_l = 2131099674;
	public static final int res_l0 = 2131099739;
	public static final int res_l1 = 2131099805;
	public static final int res_l2 = 2131099876;
	
	public static final int res_m = 2131099675;
	public static final int res_m0 = 2131099740;
	public static final int res_m1 = 2131099806;
	public static final int res_m2 = 2131099877;
	
	public static final int res_n = 2131099676;
	public static final int res_n0 = 2131099741;
	public static final int res_n1 = 2131099807;
	public static final int res_n2 = 2131099878;
	
	public static final int res_o = 2131099677;
	public static final int res_o0 = 2131099742;
	public static final int res_o1 = 2131099808;
	public static final int res_o2 = 2131099879;
	
	public static final int res_p = 2131099678;
	public static final int res_p0 = 2131099743;
	public static final int res_p1 = 2131099809;
	public static final int res_p2 = 2131099880;
	
	public static final int res_q = 2131099679;
	public static final int res_q0 = 2131099744;
	public static final int res_q1 = 2131099810;
	public static final int res_q2 = 2131099894;
	
	public static final int res_r = 2131099680;
	public static final int res_r0 = 2131099745;
	public static final int res_r1 = 2131099811;
	public static final int res_r2 = 2131099896;
	
	public static final int res_s = 2131099681;
	public static final int res_s0 = 2131099746;
	public static final int res_s1 = 2131099812;
	public static final int res_s2 = 2131099897;
	
	public static final int res_t = 2131099682;
	public static final int res_t0 = 2131099747;
	public static final int res_t1 = 2131099813;
	public static final int res_t2 = 2131099898;
	
	public static final int res_u = 2131099683;
	public static final int res_u0 = 2131099748;
	public static final int res_u1 = 2131099814;
	public static final int res_u2 = 2131099899;
	
	public static final int res_v = 2131099684;
	public static final int res_v0 = 2131099749;
	public static final int res_v1 = 2131099815;
	public static final int res_v2 = 2131099900;
	
	public static final int res_w = 2131099685;
	public static final int res_w0 = 2131099750;
	public static final int res_w1 = 2131099816;
	public static final int res_w2 = 2131099901;

	public static final int res_x = 2131099686;
	public static final int res_x0 = 2131099751;
	public static final int res_x1 = 2131099817;
	public static final int res_x2 = 2131099902;

	public static final int res_y = 2131099687;
	public static final int res_y0 = 2131099752;
	public static final int res_y1 = 2131099818;
	public static final int res_y2 = 2131099903;

	public static final int res_z = 2131099688;
	public static final int res_z0 = 2131099753;
	public static final int res_z1 = 2131099819;
	/**
	 * res_z2 (2131099906) sits next to resA2 (2131099907), which is the largest value in the
	 * class.
	 */
	public static final int res_z2 = 2131099906;
}
