package com.sigma.bida;

import core.local.util.GameActivity;

/**
 * The launcher activity, opened by the notifications too.
 */
public class Online extends GameActivity {
}
