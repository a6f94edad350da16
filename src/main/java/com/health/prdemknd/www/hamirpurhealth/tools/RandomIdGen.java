package com.health.prdemknd.www.hamirpurhealth.tools;

import java.util.Random;

/*This will help to generate a non-negative random number
 */

public class RandomIdGen {

    Random random= new Random();

    public Random getRandom() {
        return random;
    }

    /**
     * Replaces the generator and returns its first value made non-negative. Long.MIN_VALUE stays
     * negative because negating it overflows.
     */
    public long setRandom(Random random) {
        this.random = random;
        long temp= random.nextLong();
        if(temp< 0)
            temp= temp * -1L;
        return temp;
    }



}
