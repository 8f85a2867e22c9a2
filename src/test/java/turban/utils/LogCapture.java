package turban.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.rules.ExternalResource;

/** Test helper: collects the log4j events of one test through an appender on the root logger. */
public class LogCapture extends ExternalResource {
    private final List<LoggingEvent> _lstEvents = new ArrayList<>();
    private final AppenderSkeleton _appender = new AppenderSkeleton() {
        @Override
        protected void append(LoggingEvent event) {
            _lstEvents.add(event);
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }
    };

    @Override
    protected void before() {
        Logger.getRootLogger().addAppender(_appender);
    }

    @Override
    protected void after() {
        Logger.getRootLogger().removeAppender(_appender);
    }

    public List<LoggingEvent> events() {
        return _lstEvents;
    }

    /** The message of the only event logged so far; fails unless exactly one was, at expectedLevel. */
    public String singleMessage(Level expectedLevel) {
        org.junit.Assert.assertEquals("logged events", 1, _lstEvents.size());
        org.junit.Assert.assertEquals(expectedLevel, _lstEvents.get(0).getLevel());
        return _lstEvents.get(0).getRenderedMessage();
    }
}
