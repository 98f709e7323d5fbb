/*
 * Keeps an amount and releases it in steps of at most maxStep, one each time a timer runs past
 * duration. start arms the timer only when the amount is nonzero and the timer is idle, and tick
 * advances it. For example, with maxStep 5 and amount 12, the first drain sets drained to 5 and
 * leaves 7.
 */
package unnamed;

final class Meter {

    private final short maxStep;
    private short amount;
    private short drained;

    private final short duration;
    private short timer = -1;

    public Meter(final int maxStep, final int duration) {
        this.maxStep = (short)maxStep;
        this.duration = (short)duration;
    }

    public void setAmount(final int amount) {
        this.amount = (short)amount;
    }

    public void addAmount(final int amount) {
        this.amount += amount;
    }

    void start() {
        if (amount == 0) {
            return;
        }

        if (timer == -1) {
            timer = 0;
        }
    }

    void tick() {
        if (timer >= 0) {
            timer++;
        }

        if (timer > duration) {
            timer = -1;

            drain();
        }
    }

    void drain() {
        drained = (short)Math.min(maxStep,
                                 amount);
        amount -= drained;
    }

    boolean isActive() {
        return timer != -1;
    }

    int getPercent() {
        // While active, the timer runs from 0 to duration, so duration 20 and timer 5 give 25.
        return 100 * timer / duration;
    }

    int getDrained() {
        return drained;
    }

    int getAmount() {
        return amount;
    }

    void reduceDrained(final int amount) {
        drained -= amount;
    }
}
