package com.telbeza.lonestar.home;

import static com.telbeza.lonestar.AppTestSupport.*;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTmpTest {
    private void run(String n) {
        long t0 = System.currentTimeMillis();
        long c0 = java.lang.management.ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
        onWifi();
        openHome();
        long t1 = System.currentTimeMillis();
        File books = new File(app().getFilesDir(), "books");
        int t = 0;
        for (; t < 300 && !new File(books, "PCGASTRO.sample2024/topics.json").exists(); t++) pass(100);
        long t2 = System.currentTimeMillis();
        long c2 = java.lang.management.ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
        System.out.println("PROBE " + n + " openHome " + (t1 - t0) + " wait " + (t2 - t1) + " loops " + t + " cpu " + (c2 - c0) / 1000000);
    }
    @Test public void a() { run("a"); }
    @Test public void b() { run("b"); }
    @Test public void c() { run("c"); }
}
