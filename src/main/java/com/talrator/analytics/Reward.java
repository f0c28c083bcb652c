/*
 * Holds one reward's type and amount, both kept as strings whether they are built from strings or
 * from ints; toString shows only the amount.
 */
package com.talrator.analytics;

    public class Reward {

        String type;
        String amount;

        public Reward(String type, String amount) {
            this.type = type;
            this.amount = amount;
        }

        public Reward(int type, int amount) {
            this.type = "" + type;
            this.amount = "" + amount;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Returns 0 when the amount is null or not a whole number, for example "abc", so a caller
         * cannot tell that apart from a real zero reward.
         */
        public int getAmount() {
            int number = 0;
            try {
                number = Integer.parseInt(this.amount);
            } catch (Exception e) {
            }
            return number;
        }

        public void setAmount(int amount) {
            this.amount = "" + amount;
        }

        @Override
        public String toString() {
            return "" + amount;
        }
    }
