{ "enabled": true }
