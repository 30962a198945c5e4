/*
 * Holds one player's invested total, pending payout, auto-collect flag and extra ceiling. Every
 * numeric setter clamps at zero, so none of these amounts can go negative.
 */
package net.beltaza.invest;

/**
 * One player's dealings with Invest.
 */
public final class InvestData {

    private double invested;
    private double pending;
    private boolean autoCollect;

    /** Bonus added with /invest maxinvest on top of the rank's ceiling. */
    private double extraMax;

    public double invested() {
        return invested;
    }

    public void setInvested(double invested) {
        this.invested = Math.max(0, invested);
    }

    public double pending() {
        return pending;
    }

    public void setPending(double pending) {
        this.pending = Math.max(0, pending);
    }

    public void addPending(double amount) {
        // A negative amount lowers pending but stops at zero: 50 plus -80 gives 0.
        setPending(pending + amount);
    }

    public boolean autoCollect() {
        return autoCollect;
    }

    public void setAutoCollect(boolean autoCollect) {
        this.autoCollect = autoCollect;
    }

    public double extraMax() {
        return extraMax;
    }

    public void setExtraMax(double extraMax) {
        this.extraMax = Math.max(0, extraMax);
    }

    /** Whether the player has left so little that nothing needs saving. */
    public boolean empty() {
        // True only when every amount is zero and auto-collect is off.
        return invested <= 0 && pending <= 0 && extraMax <= 0 && !autoCollect;
    }
}
