#!/usr/bin/env bash
# 安装（缺少时）并启动MariaDB，载入schema.sql
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
service mariadb status >/dev/null 2>&1 || service mariadb start
mariadb < "$here/schema.sql"
